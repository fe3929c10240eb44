/*
 * Holds the one SessionContext that SessionManager keeps for a thread.
 */
package com.ai.abc.core.session;

import lombok.Getter;
import lombok.Setter;

/**
 * 功能说明:会话，持有会话上下文
 */
@Getter
@Setter
public class Session {

	private SessionContext sessionContext;
}
