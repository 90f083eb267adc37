// Stand-in for the class the first commit calls "agj" (NavigationActivity: agj.a().b(), right after
// FirebaseAuth.getInstance().getCurrentUser(), result unused). Which library class and call this
// was cannot be told from the code (most likely a Firebase singleton and a no-argument call), so
// it keeps its own name and does nothing.
package unnamed;

public class agj {

    private static final agj INSTANCE = new agj();

    private agj() {
    }

    public static agj a() {
        return INSTANCE;
    }

    public void b() {
    }
}
