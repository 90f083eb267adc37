package unnamed;

/**
 * Receives the result of RegisterationClient.registeration, with the server's reply text.
 */
public interface RegistrationCallback {

  void RegisterSuccess(String data);

  void RegisterFaailed(String data);
}
