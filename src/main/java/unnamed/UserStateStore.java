package unnamed;

/**
 * Keeps the user's state (the region of the last known location) for the running process.
 */
public class UserStateStore {

  private static UserStateStore instance;
  private String state;

  private UserStateStore() {
  }

  public static synchronized UserStateStore getInstance() {
    if (instance == null) {
      instance = new UserStateStore();
    }
    return instance;
  }

  public void setState(String state) {
    this.state = state;
  }
}
