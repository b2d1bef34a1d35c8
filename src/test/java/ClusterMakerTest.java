/*
 * Exercises the catalog parser on its own and the cluster-marking program end to end. Each test
 * clears the static galaxy list and canvas reference, sends standard output into a buffer and
 * writes a fresh catalog. The run helper then feeds scripted answers on standard input, starts the
 * program's constructor on its own thread, and sends one press for each printed click prompt.
 * Mouse events go through the event thread and key presses call the listeners directly, so their
 * effects are visible as soon as each helper returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the program as its users do: the answers on System.in, the clicks and keys sent to the
 * canvas. The calibration clicks galaxy 1 (sky 10,10) at pixel (220,80) and galaxy 2 (sky 60,-40)
 * at (320,180) on a 400x300 image, which puts sky (0,0) at pixel (200,100).
 */
public class ClusterMakerTest {

	/**
	 * Only rows 1, 2, 3 and 5 survive parsing, four in all. The rest test each skip rule: no bar,
	 * no number, one empty field, a fractional X on row 4, or a row cut short after Y. Row 5
	 * projects far outside the 400x300 image.
	 */
	static final String CATALOG =
		"# a comment | with a bar\n" +
		"no bar in this line\n" +
		"1 | NGC 1 | 10 | 10 | 15.2 | 7000\n" +
		"2 |  | 60 | -40 | 16.1 | 7100\n" +
		"3 | G3 | -30 | 20 | 17.0 | 6900\n" +
		"   | NONUMBER | 1 | 2 | 3 | 4\n" +
		"6 | NOX |  | 2 | 3 | 4\n" +
		"7 | NOY | 1 |  | 3 | 4\n" +
		"8 | NOMAG | 1 | 2 |  | 4\n" +
		"9 | NOVEL | 1 | 2 | 3 |  \n" +
		"4 | DECIMAL | 12.5 | 3 | 15.0 | 7000\n" +
		"10 | SHORT | 1 | 2\n" +
		"5 | FAR | 500 | 500 | 18.0 | 7000\n";

	@Rule public TemporaryFolder dir = new TemporaryFolder();

	final PrintStream console = System.out;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	File catalog, output;

	/**
	 * ClusterMaker keeps its galaxies and canvas in static fields, so they are reset here;
	 * otherwise one test's program would leak into the next.
	 */
	@Before public void setUp() throws Exception {
		ClusterMaker.gals.clear();
		ClusterMaker.imageHolder = null;
		System.setOut(new PrintStream(printed, true));
		new Robot().mouseMove(0, 0);	// keeps the real pointer off the window
		catalog = dir.newFile("catalog.txt");
		Files.writeString(catalog.toPath(), CATALOG);
		// Only a path is prepared here, and no file is created at it; the write test is the one
		// that expects the program to create it.
		output = new File(dir.getRoot(), "out.txt");
	}

	/**
	 * Disposing the frame the canvas belongs to closes each test's window before the next test
	 * opens its own.
	 */
	@After public void tearDown() {
		System.setOut(console);
		if (ClusterMaker.imageHolder != null) ClusterMaker.imageHolder.owner.dispose();
	}

	/** Starts the program as main does; clicks[n] answers the n-th "Click the image" prompt. */
	ClusterMaker run(String answers, int[]... clicks) throws Exception {
		File image = dir.newFile("cluster.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", image);
		// The answers 400 and 300 match the image's width and height. The next two are the catalog
		// numbers of the galaxies clicked, as the unknown-number test shows.
		System.setIn(new ByteArrayInputStream(answers.getBytes()));
		Thread program = new Thread(() ->
			new ClusterMaker(catalog.getPath(), output.getPath(), image.getPath()));
		program.start();
		for (int n = 1; n <= clicks.length; n++) {
			// With a limit of -1, split gives one more piece than the prompt count, so this waits,
			// for at most 10 seconds, until the n-th prompt has been printed.
			for (int t = 0; t < 500 && printed.toString().split("Click the image", -1).length <= n; t++)
				Thread.sleep(20);
			// This extra pause lets the canvas start listening after the prompt; a press sent too
			// early could be missed and leave the program waiting.
			Thread.sleep(200);
			mouse(MouseEvent.MOUSE_PRESSED, clicks[n - 1][0], clicks[n - 1][1]);
		}
		program.join(10000);
		assertFalse("the program still waits", program.isAlive());
		// The canvas's owner is the program's frame, which the tests read calibration fields from.
		return ClusterMaker.imageHolder.owner;
	}

	ClusterMaker calibrate() throws Exception {
		// These clicks yield pparcsecX = (320-220)/(60-10) = 2 and pparcsecY = (180-80)/(-40-10) =
		// -2.
		return run("400\n300\n1\n2\n", new int[] {220, 80}, new int[] {320, 180});
	}

	/** Sends a mouse event on the event thread, where the canvas's listeners and paint run. */
	void mouse(int id, int x, int y) throws Exception {
		// invokeAndWait returns only after the handler has run, so the assertions that follow see
		// its changes.
		EventQueue.invokeAndWait(() -> ClusterMaker.imageHolder.dispatchEvent(
			new MouseEvent(ClusterMaker.imageHolder, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Calls each listener on the test thread instead of posting the event, so the key's effect is
	 * synchronous and needs no focus.
	 */
	void press(Component target, int modifiers, int code, char key) {
		for (KeyListener listener : target.getKeyListeners())
			listener.keyPressed(new KeyEvent(target, KeyEvent.KEY_PRESSED, 0, modifiers, code, key));
	}

	Galaxy galaxy(String number) {
		for (Object gal : ClusterMaker.gals)
			if (((Galaxy) gal).number.equals(number)) return (Galaxy) gal;
		throw new AssertionError("no galaxy " + number);
	}

	@Test public void startOpensTheImageOrPrintsTheUsage() throws Exception {
		// The program is started in a separate JVM because it is given only one argument, and its
		// error stream is merged so the usage text is caught from either stream.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process usage = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			"ClusterMaker", "catalog.txt").redirectErrorStream(true).start();
		assertTrue(new String(usage.getInputStream().readAllBytes())
			.contains("Usage: java ClusterMaker inputFile outputFile imagefile"));

		ClusterMaker maker = calibrate();
		assertTrue(maker.isShowing());
		assertEquals("Cluster Maker", maker.getTitle());
		// getWidth returns -1 until the image has loaded, so this polls for up to two seconds.
		for (int i = 0; i < 100 && ClusterMaker.imageHolder.image.getWidth(null) < 0; i++)
			Thread.sleep(20);
		assertEquals(400, ClusterMaker.imageHolder.image.getWidth(null));
	}

	@Test public void parseKeepsFullRowsAndSkipsTheRest() throws Exception {
		ClusterMaker.parse(catalog, output);
		assertEquals(4, ClusterMaker.gals.size());
		// The second row's blank name field is stored as "----".
		assertEquals("----", galaxy("2").name);
		Galaxy g3 = galaxy("3");
		assertEquals("G3", g3.name);
		assertEquals(-30, g3.skyPoint.x);
		assertEquals(20, g3.skyPoint.y);
		assertEquals(17.0, g3.mag, 0);
		assertEquals(6900.0, g3.vel, 0);
		// Each accepted row is echoed with its fields joined by two-space bars.
		assertTrue(printed.toString().contains("1  |  NGC 1  |  10  |  10  |  15.2  |  7000"));
	}

	@Test public void calibrationFindsScalesAndCenter() throws Exception {
		ClusterMaker maker = calibrate();
		assertTrue(printed.toString().contains("4 galaxies found"));
		assertEquals(2.0, maker.pparcsecX, 0);
		assertEquals(-2.0, maker.pparcsecY, 0);
		// xCenter = 220 - 2*10 = 200. The asserted yCenter of 200 equals the image height of 300
		// minus 100, the pixel row of the sky origin.
		assertEquals(200, maker.xCenter);
		assertEquals(200, maker.yCenter);
	}

	@Test public void calibrationStopsOnAnUnknownGalaxyNumber() throws Exception {
		// Only one click is sent, since the program stops at galaxy 42 and never prints a second
		// prompt; the scale stays at its default of zero.
		ClusterMaker maker = run("400\n300\n1\n42\n", new int[] {220, 80});
		assertTrue(printed.toString().contains("No such galaxy found"));
		assertEquals(0.0, maker.pparcsecX, 0);
	}

	@Test public void overlayDrawsGalaxiesAndCrosshairAtTheProjectedCenter() throws Exception {
		calibrate();
		Galaxy g3 = galaxy("3");
		// Galaxy 3 at sky (-30,20) projects to x = 200 + 2*(-30) = 140 and y = 100 - 2*20 = 60.
		assertEquals(140, g3.x);
		assertEquals(60, g3.y);
		mouse(MouseEvent.MOUSE_MOVED, 388, 288);
		BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> ClusterMaker.imageHolder.paint(shot.getGraphics()));
		// The crosshair's white pixels lie three pixels from pixel (200,100) and not near row 200,
		// so it is drawn at the projected origin rather than at the stored yCenter.
		assertEquals(0xFFFFFF, shot.getRGB(203, 100) & 0xFFFFFF);
		assertEquals(0xFFFFFF, shot.getRGB(200, 97) & 0xFFFFFF);
		assertNotEquals(0xFFFFFF, shot.getRGB(203, 200) & 0xFFFFFF);
		// Pure green five pixels left of galaxy 3's position (140,60) shows its marker.
		assertEquals(0x00FF00, shot.getRGB(135, 60) & 0xFFFFFF);
		// The pointer was moved to (388,288), and yellow pixels are expected somewhere in the
		// top-left strip.
		boolean coordinates = false;
		for (int x = 15; x < 75; x++)
			for (int y = 0; y < 20; y++)
				coordinates |= (shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00;
		assertTrue(coordinates);
	}

	@Test public void keysAdjustAndReprojectThroughBothListeners() throws Exception {
		ClusterMaker maker = calibrate();
		// Ctrl+X raises pparcsecX by one percent, so galaxy 2 moves to 200 + 2.02*60 = 321.2,
		// which is stored as 321.
		press(ClusterMaker.imageHolder, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, '\u0018');
		assertEquals(2.02, maker.pparcsecX, 1e-9);
		assertEquals(321, galaxy("2").x);
		press(maker, 0, KeyEvent.VK_5, '5');
		// Pressed on the frame rather than the canvas. It moves the origin row from 100 to 99, so
		// galaxy 1 lands at 99 - 2*10 = 79.
		assertEquals(201, maker.yCenter);
		assertEquals(79, galaxy("1").y);
		press(maker, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, '\u0013');
		assertEquals(-2.02, maker.pparcsecY, 1e-9);
		// Ctrl+comma sets the angle to -0.1, and galaxy 5 is then expected at x = 1208.
		press(ClusterMaker.imageHolder, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_COMMA, ',');
		assertEquals(-0.1, maker.angle, 1e-12);
		assertEquals(1208, galaxy("5").x);
		press(ClusterMaker.imageHolder, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SLASH, '?');
		assertTrue(printed.toString().contains("w - Write current positions to output file"));
	}

	@Test public void clickingAMarkerTogglesIt() throws Exception {
		calibrate();
		// (222,78) lies two pixels from galaxy 1 at (220,80) and far from galaxy 3, so only galaxy
		// 1 toggles.
		mouse(MouseEvent.MOUSE_CLICKED, 222, 78);
		assertTrue(galaxy("1").isChecked());
		assertFalse(galaxy("3").isChecked());
		mouse(MouseEvent.MOUSE_CLICKED, 222, 78);
		assertFalse(galaxy("1").isChecked());
	}

	@Test public void draggingMovesAMarker() throws Exception {
		calibrate();
		// The press lands one pixel from galaxy 3 at (140,60), which makes it the marker the drag
		// moves.
		mouse(MouseEvent.MOUSE_PRESSED, 141, 61);
		mouse(MouseEvent.MOUSE_DRAGGED, 150, 70);
		mouse(MouseEvent.MOUSE_RELEASED, 150, 70);
		Galaxy g3 = galaxy("3");
		assertEquals(150, g3.x);
		assertEquals(70, g3.y);
	}

	@Test public void writeListsUnmarkedGalaxiesInsideTheImage() throws Exception {
		calibrate();
		// Marks galaxy 2 at its pixel (320,180), which keeps it out of the file. Galaxy 5 is left
		// out as well, because it lies outside the 400x300 image.
		mouse(MouseEvent.MOUSE_CLICKED, 320, 180);
		press(ClusterMaker.imageHolder, 0, KeyEvent.VK_W, 'w');
		// rad is the sky distance from the origin: galaxy 1 gives sqrt(10^2+10^2) = 14.142, and
		// galaxy 3 gives sqrt(30^2+20^2) = 36.056.
		assertArrayEquals(new Object[] {
			"! 400 ! 300",
			"#number  |  name  |    X    |    Y    |  mag  |  vel  |   rad",
			"1  |  NGC 1  |  220  |  80  |  15.2  |  7000.0  |  14.142135623730951",
			"3  |  G3  |  140  |  60  |  17.0  |  6900.0  |  36.05551275463989"},
			Files.readAllLines(output.toPath()).toArray());
	}
}
