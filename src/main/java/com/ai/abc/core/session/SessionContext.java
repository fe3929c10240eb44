/*
 * Operator and organization ids that a session carries for the current caller.
 */
package com.ai.abc.core.session;

import lombok.Getter;
import lombok.Setter;

/**
 * 功能说明:会话上下文，当前操作员与组织
 */
@Getter
@Setter
public class SessionContext {

	private String operatorId;

	private String organizationId;
}
