/*
 * Command template named "say" that holds the application object it was built with.
 */
package com.calsatro.d20.common.command;

public class CreatureSayCommand implements CommandTemplate {
	private Object _app;

	public CreatureSayCommand(Object app) {
		_app=app;
	}

	public void execute(String parameters) {
	}

	public String getName() {
		return "say";
	}

}
