/*
 * Stand-in for the Support Library's FragmentActivity (shrunk name android.support.v4.a.i), on
 * the framework Activity: e() is its fragment manager, a thin front for the framework's own.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class i extends Activity {

    public final Manager e() {
        return new Manager(getFragmentManager());
    }

    public static class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        /** Begins a transaction. */
        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        /** The fragment with this id, a layout's one included, or null. */
        public h a(int id) {
            return (h) manager.findFragmentById(id);
        }
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** Adds the fragment to the container. */
        public Transaction a(int containerId, h fragment) {
            transaction.add(containerId, fragment);
            return this;
        }

        /** Replaces the container's fragment. */
        public Transaction b(int containerId, h fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        /** Commits the transaction. */
        public int b() {
            return transaction.commit();
        }
    }
}
