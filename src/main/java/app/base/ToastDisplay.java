/*
 * Toast calls that implementations run on the UI thread, by text or resource.
 */
package app.base;

public interface ToastDisplay {
     void showTextToastOnUiThread(String text, int loadTime);

     void showResourceToastOnUiThread(int resourceId, int loadTime);

     void showShortResourceToastOnUiThread(int resourceId);
}
