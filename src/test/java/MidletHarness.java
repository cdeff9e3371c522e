/*
 * Boots MicroEmulator once per JVM with no window, an in-memory record store and a 176x208 device,
 * so that a MIDlet can be created and started from test code. init builds the shared emulator and
 * is repeated safely. newContext must come before each new MIDlet is constructed, and startApp
 * then runs the MIDlet's start-up the way the emulator would.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Boots MicroEmulator without a window (as org.microemu.app.Headless does) for unit tests. */
public final class MidletHarness {
    /**
     * A non-null value means the emulator is already set up. This makes later init calls do
     * nothing.
     */
    private static Common emulator;
    /** JAD/manifest attributes seen by MIDlet.getAppProperty, e.g. put("MIDlet-Language", "en"). */
    public static final java.util.Map<String, String> appProperties = new java.util.HashMap<String, String>();

    /** Once per JVM: 176x208 device, in-memory RMS, no UI. */
    public static synchronized void init() {
        if (emulator != null) return;
        EmulatorContext context = new EmulatorContext() {
            // Each device service is created once for this context and returned by its getter.
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources are loaded from the test classpath, so the game's data files are found
                // through this class's loader.
                return MidletHarness.class.getResourceAsStream(name);
            }
            // Returning false tells the MIDlet that no platform request, such as opening a URL,
            // was carried out.
            public boolean platformRequest(String url) { return false; }
        };
        emulator = new Common(context) {
            // Properties put in appProperties win over the ones the emulator knows. Keys that are
            // not in the map fall back to the emulator.
            public String getAppProperty(String key) {
                String v = appProperties.get(key);
                return v != null ? v : super.getAppProperty(key);
            }
        };
        List<String> params = new ArrayList<String>();
        // "memory" keeps record stores in the JVM only, and the resizable-device option sets the
        // screen to 176x208.
        params.add("--rms"); params.add("memory");
        params.add("--resizableDevice"); params.add("176"); params.add("208");
        emulator.initParams(params,
            new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
            J2SEDevice.class);
    }

    /** Gives the next MIDlet constructed on this thread a fresh context (call before new Dakar()). */
    public static void newContext() {
        init();
        // The context is bound to the current thread, so the MIDlet must be constructed on this
        // thread after this call.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        // The record store manager is initialised again for the emulator after each new context is
        // created.
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
    }

    /** Calls the protected startApp() the way the emulator does. */
    public static void startApp(MIDlet m) throws Exception {
        // startApp is protected in MIDlet, so it is called through the emulator's access object.
        MIDletBridge.getMIDletAccess(m).startApp();
    }
}
