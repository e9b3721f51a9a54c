/*
 * Keeps one shared login session in BaseLoginSession.loginStore, creating a Session at class load
 * or whenever getInstance finds the slot empty.
 */
package unnamed;

public final class Session extends BaseLoginSession {
	
	public static final int defaultState;
	
	static {
		defaultState = 0;
		if (BaseLoginSession.loginStore == null)
			BaseLoginSession.loginStore = new Session();
		
	}
	
	public static Session getInstance() {
		
		if (BaseLoginSession.loginStore == null)
			BaseLoginSession.loginStore = new Session();
		
		return BaseLoginSession.loginStore;
	}

}
