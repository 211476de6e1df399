/* AwesomeQRCode's asynchronous render: a thread that renders and hands the result to the callback. */
package e.j.c.a;

public class b extends Thread {
    private final a.b renderer;
    private final a.a_2 callback;

    public b(a.b renderer, a.a_2 callback) {
        this.renderer = renderer;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.a(renderer, a.render(renderer.a, renderer.b, renderer.d));
        } catch (Exception e) {
            callback.b(renderer, e);
        }
    }
}
