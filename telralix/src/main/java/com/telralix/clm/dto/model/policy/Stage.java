/*
 * Wraps a policy stage type id; the five constants are the ids isValidStageTypeId accepts, though
 * neither constructor nor setter checks the value.
 */
package com.telralix.clm.dto.model.policy;

public class Stage
{
  public static final String ID_DEVELOP = "develop";
  public static final String ID_BUILD = "build";
  public static final String ID_STAGE_RELEASE = "stage-release";
  public static final String ID_RELEASE = "release";
  public static final String ID_OPERATE = "operate";
  private String stageTypeId;
  
  public Stage() {}
  
  public Stage(String stageTypeId)
  {
    this.stageTypeId = stageTypeId;
  }
  
  public String getStageTypeId() {
    return stageTypeId;
  }
  
  public void setStageTypeId(String stageTypeId) {
    this.stageTypeId = stageTypeId;
  }
  
  /**
   * Uses equals on the constants, so matching is case-sensitive and null returns false, e.g.
   * "Build" is rejected.
   */
  public static boolean isValidStageTypeId(String stageTypeId) {
    if ((ID_BUILD.equals(stageTypeId)) || (ID_DEVELOP.equals(stageTypeId)) || (ID_OPERATE.equals(stageTypeId)) || (ID_RELEASE.equals(stageTypeId)) || (ID_STAGE_RELEASE.equals(stageTypeId)))
    {
      return true;
    }
    

    return false;
  }
  
  public String toString()
  {
    // String.valueOf turns a null id into the text "null" instead of throwing.
    return String.valueOf(stageTypeId);
  }
}
