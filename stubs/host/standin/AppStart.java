package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host does it: the warehouse server and label printer stand-ins come up
 * on 127.0.0.1, then Robolectric (the Android host here) resolves the launcher activity from the
 * manifest and starts it; the screen's texts are printed and its pixels written to
 * target/start-screen.png. Not part of the test run: `mvn test -Dtest=AppStart`. The app reaches
 * the stand-ins through its Settings: server 127.0.0.1, the port printed here, printer IP 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        WarehouseServer server = new WarehouseServer(WarehouseServer.DATA_FILE);
        System.out.println("warehouse server stand-in on http://127.0.0.1:" + server.start(8080));
        LabelPrinter printer = new LabelPrinter(true);
        printer.start();
        System.out.println("label printer stand-in on 127.0.0.1:" + LabelPrinter.PORT);

        Context cxt = RuntimeEnvironment.getApplication();
        Intent launch = cxt.getPackageManager().getLaunchIntentForPackage(cxt.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(cls, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = act.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + " ==");
        printTexts(root);

        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start-screen.png");
        printer.stop();
        server.stop();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null)
                s = "[" + t.getHint() + "]";
            if (!s.isEmpty())
                System.out.println(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                printTexts(g.getChildAt(i));
        }
    }
}
