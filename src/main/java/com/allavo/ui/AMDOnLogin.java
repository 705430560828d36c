/*
 * Login subject holding a lazily created observer list and one optional pending action;
 * notifyObservers calls onLogin on each observer in registration order, then runs the pending
 * action once and clears it.
 */
package com.allavo.ui;

import com.allavo.interfaces.UserLoginObserver;
import com.allavo.interfaces.UserLoginSubject;
import com.allavo.ui.dialog.login.action.AMDLoginAction;

import java.util.ArrayList;

public class AMDOnLogin implements UserLoginSubject {
	ArrayList<UserLoginObserver> userLoginObservers;
	
	private AMDLoginAction action;

	public AMDLoginAction getAction() {
		return action;
	}

	public void setAction(AMDLoginAction action) {
		this.action = action;
	}

	public ArrayList<UserLoginObserver> getUserLoginObservers() {
		// Created on first use; this class reads the list only through this getter, since the
		// field can still be null.
		if(userLoginObservers == null) {
			userLoginObservers = new ArrayList<UserLoginObserver>();
		}
		return userLoginObservers;
	}
	
	@Override
	public void registerObserver(UserLoginObserver observer) {
		getUserLoginObservers().add(observer);
	}
	
	@Override
	public void removeObserver(UserLoginObserver observer) {
		getUserLoginObservers().remove(observer);
	}
	
	@Override
	public void notifyObservers() {		
		for(UserLoginObserver observer : getUserLoginObservers()) {
			observer.onLogin();
		}
		
		// reset the action so we won't use it twice
		if(action != null) {
			action.commenceAction();
			action = null;
		}
	}
}
