/*
 * One shared manager keeps one Session per thread, so setSession affects only the calling thread
 * and getSession returns null there until it is set.
 */
package com.ai.abc.core.session;

/**
 * 功能说明:会话管理器，保存当前线程的会话
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	private final ThreadLocal<Session> session = new ThreadLocal<>();

	public static SessionManager getInstance() {
		return instance;
	}

	public Session getSession() {
		return session.get();
	}

	public void setSession(Session session) {
		this.session.set(session);
	}
}
