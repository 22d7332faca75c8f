/*
 * Error payload whose fields start with defaults, including a fallback description for a failed
 * sign-in.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class ErrorRespounse implements Serializable{

  public String message = "";
  public String error = "";
  public String error_description = "Wrong Username or Password";
  }
