/*
 * Holds the action type id of a policy action and returns it through its getter.
 */
package com.telralix.clm.dto.model.policy;

public class Action
{
  private String actionTypeId;
  
  public Action(String actionTypeId)
  {
    this.actionTypeId = actionTypeId;
  }
  
  public String getActionTypeId() {
    return actionTypeId;
  }
}
