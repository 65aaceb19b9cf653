/*
 * Login reply with a textual State, a session Token, and a nested Model that holds only the user
 * name; all of it is read through getters.
 */
package com.raltetix.news.harb.net.data;

public class LoginJsonResult {
	private String State;// "true"/"false"
	private String Token;
	private Model model;

	public String getState() {
		return State;
	}

	public String getToken() {
		return Token;
	}

	public Model getmodel() {
		return model;
	}

	public static class Model {
		private String User_Name;

		public String getUser_Name() {
			return User_Name;
		}
	}
}
