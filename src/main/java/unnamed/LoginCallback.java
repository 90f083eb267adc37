package unnamed;

/**
 * Receives the result of RegisterationClient.login.
 */
public interface LoginCallback {

  void LoginSuccess();

  void LoginFailed(String message);
}
