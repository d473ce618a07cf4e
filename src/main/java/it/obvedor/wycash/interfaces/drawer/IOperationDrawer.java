/*
 * Holds two nested callback contracts for drawer work. One reports print results as strings. The
 * other reports an unlock with complete, error and data-update outcomes.
 */
package it.obvedor.wycash.interfaces.drawer;

public interface IOperationDrawer {
    public interface InterfaceAfterStampa {
        public void CompleteOperation(String result);

        public void ErrorOperation(String result);
    }

    public interface InterfaceUnLockGlory {
        public void CompleteOperation();

        /**
         * doToast is passed with the message, as in the drawer error callbacks.
         */
        public void ErrorOperation(String result, boolean doToast);

        public void UpdateData();

    }
}
