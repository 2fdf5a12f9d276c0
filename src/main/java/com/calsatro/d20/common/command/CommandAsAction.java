package com.calsatro.d20.common.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Lets a command run as a Swing action labelled with the command's name, using whatever parameters
 * were last set.
 */
public class CommandAsAction extends AbstractAction
{
  private CommandTemplate _command;
  /**
   * Stays null until setParameters is called, and null means the command runs with no parameters.
   */
  private String _parameters;
	
  public CommandAsAction(CommandTemplate command)
  {
    super(command.getName());
    _command = command;
    _parameters = null;
  }
	
  public void setParameters(String parameters)
  { 
    _parameters = parameters; 
  }
	
  public void actionPerformed( ActionEvent ae ) 
  {
    _command.execute(_parameters);
  }
}
