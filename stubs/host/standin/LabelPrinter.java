package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the label printer, a device: listens on 127.0.0.1:9100, reads the one
 * DataOutputStream.writeUTF payload of each connection, as the app sends it, and keeps the text
 * (and prints it to stdout when asked) so that a run can read what was printed.
 */
public class LabelPrinter {
    public static final int PORT = 9100;

    private final List<String> printed = new ArrayList<>();
    private final boolean echo;
    private ServerSocket server;

    public LabelPrinter(boolean echo) {
        this.echo = echo;
    }

    public void start() throws IOException {
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    String text = new DataInputStream(s.getInputStream()).readUTF();
                    synchronized (printed) {
                        printed.add(text);
                    }
                    if (echo)
                        System.out.println("[printer] " + text);
                } catch (IOException e) {
                    // a closed server or a dropped connection: nothing printed
                }
            }
        }, "label-printer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public List<String> printed() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    public static void main(String[] args) throws Exception {
        new LabelPrinter(true).start();
        System.out.println("label printer stand-in on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
