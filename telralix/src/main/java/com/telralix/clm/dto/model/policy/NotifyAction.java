/*
 * Action whose type is fixed to "notify".
 */
package com.telralix.clm.dto.model.policy;

public class NotifyAction
  extends Action
{
  public NotifyAction()
  {
    super("notify");
  }
}
