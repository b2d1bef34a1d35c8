import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClusterMaker extends Frame {

    static File inputFile, outputFile;
    String imageName;
    static BufferedReader reader;
    static PrintWriter writer;

    static ImageHolder imageHolder;

    volatile boolean waitingForMouse = true;
    
    int imageWidth, imageHeight;
    
    static Vector gals = new Vector (0,5);

    int xCenter, yCenter;

    // pixels per arcsecond along each axis
    double pparcsecY, pparcsecX;
    double angle=0.0, anglerad=0.0;

    public ClusterMaker (String inputFilename, String outFile,
                         String imageFile) {
	imageHolder = new ImageHolder(this, imageFile);

	setBounds(50,50,500,500);
	this.imageName = imageFile;
	setTitle("Cluster Maker");
	this.show();
	setLayout(null);

	add(imageHolder);
	imageHolder.setBounds(0,0,500,500);

	try {
	    inputFile = new File(inputFilename);
	    outputFile = new File(outFile);
	    System.out.print("Attempting parse...");
	    parse(inputFile, outputFile);
	    System.out.println("Success!");
	    System.out.println(gals.size() + " galaxies found");
	}
	catch (FileNotFoundException fnfe) {
	    System.out.println(fnfe);
	}
	catch (IOException e) {
	    System.out.println(e);
	}
	addWindowListener( new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	// Runs inside the constructor on the thread that called it and blocks on console input and
	// mouse clicks before key handling is installed.
	findCenter();
	setLocations();
	imageHolder.repaint();
    	addKeyListener( new KeyAdapter() {
	    
	    public void keyPressed(KeyEvent e) {
		double delta=1.0;
		int didsomething=1;
		if (e.getKeyChar()=='.') {
		    if (e.isControlDown()) delta=10.0;
		    // Rotation steps 0.01 degree, or 0.1 with Ctrl; anglerad must be recomputed after
		    // every change because setLocations reads only the radian value.
		    angle += 0.01*delta;
		    anglerad = angle*Math.PI/180;
		    System.out.println("angle: "+angle);
		}
		else if (e.getKeyChar()==',') {
		    if (e.isControlDown()) delta=10.0;
		    angle -= 0.01*delta;
		    anglerad = angle*Math.PI/180;
		    System.out.println("angle: "+angle);
		}
		else if (e.getKeyChar()=='x' || e.getKeyChar()=='\u0018') {
		    if (e.isControlDown()) delta=10.0;
		    // Stretch keys scale by 0.1% of the current value (1% with Ctrl), so repeated presses
		    // compound; a scale of zero can never be moved off zero.
		    pparcsecX+=0.001*pparcsecX*delta;
		    System.out.println("pparcsecX: "+pparcsecX);
		}
		else if (e.getKeyChar()=='z' || e.getKeyChar()=='\u001a') {
		    if (e.isControlDown()) delta=10.0;
		    pparcsecX-=0.001*pparcsecX*delta;
		    System.out.println("pparcsecX: "+pparcsecX);
		}
		else if (e.getKeyChar()=='s' || e.getKeyChar()=='\u0013') {
		    if (e.isControlDown()) delta=10.0;
		    pparcsecY+=0.001*pparcsecY*delta;
		    System.out.println("pparcsecY: "+pparcsecY);
		}
		else if (e.getKeyChar()=='a' || e.getKeyChar()=='\u0001') {
		    if (e.isControlDown()) delta=10.0;
		    pparcsecY-=0.001*pparcsecY*delta;
		    System.out.println("pparcsecY: "+pparcsecY);
		}
		else if (e.getKeyChar()=='2') {
		    if (e.isControlDown()) delta=10.0;
		    xCenter+=delta;
		    System.out.println("xCenter: "+xCenter);
		}
		else if (e.getKeyChar()=='1') {
		    if (e.isControlDown()) delta=10.0;
		    xCenter-=delta;
		    System.out.println("xCenter: "+xCenter);
		}
		else if (e.getKeyChar()=='5') {
		    if (e.isControlDown()) delta=10.0;
		    yCenter+=delta;
		    System.out.println("yCenter: "+yCenter);
		}
		else if (e.getKeyChar()=='4') {
		    if (e.isControlDown()) delta=10.0;
		    yCenter-=delta;
		    System.out.println("yCenter: "+yCenter);
		}
		else if (e.getKeyChar()=='w') {
		    writeFile();
		}
		else if (e.getKeyChar()=='?') {
		    System.out.println("Commands: ");
		    System.out.println(", - Decrease Rotation     . - Increase Rotation");
		    System.out.println("z - Decrease XStretch     x - Increase XStretch");
		    System.out.println("a - Decrease YStretch     s - Increase YStretch");
		    System.out.println("1 - Decrease XCenter      2 - Increase XCenter");
		    System.out.println("4 - Decrease YCenter      5 - Increase YCenter");
		    System.out.println("Holding down control will set increment to 10x its normal value");
		    System.out.println("w - Write current positions to output file");
		}
		else didsomething=0;
		// Any recognized key, including 'w' and '?', recomputes positions, which overwrites
		// galaxies moved by hand-dragging.
		if (didsomething==1) {
		    setLocations();
		    imageHolder.repaint();
		}
	    }
	});
    }

    public void findCenter() {

	Galaxy g1 = new Galaxy();
	Galaxy g2 = new Galaxy();
	try {
	    BufferedReader console=
		new BufferedReader(new InputStreamReader(System.in));

	    System.out.println("What is the width of the image in pixels?");
	    imageWidth = Integer.parseInt((console.readLine()).trim());
	    System.out.println("What is the height of the image in pixels?");
	    imageHeight = Integer.parseInt((console.readLine()).trim());
	    
	    imageHolder.setSize(imageWidth,imageHeight);
	    
	    System.out.println("Enter a galaxy number");
	    String gn = console.readLine();
	    gn=gn.trim();
	    for (int i=0; i<gals.size();i++) {
		g1=(Galaxy)gals.elementAt(i);
		if (g1.number.equals(gn)) {
		    System.out.println("Found that galaxy at "+i);
		    break;
		}
		else if (i==gals.size()-1) {
		    System.out.println("No such galaxy found");
		    return;
		}
	    }
	    System.out.println("Click the image at the center of galaxy "+gn);
	    // the mouse listener clears this flag on the next press or release
	    waitingForMouse = true;
	    // Busy-waits on the calling thread until the mouse listener clears the flag; this must not
	    // run on the event thread, or no mouse event could be delivered and the loop would never
	    // end.
	    while (waitingForMouse) {
		Thread.sleep(50);
	    }
	    int xpix1=imageHolder.clickX;
	    int ypix1=imageHolder.clickY;
	    System.out.println(xpix1+"  "+ypix1);
	    System.out.println("Enter a galaxy number");
	    gn = console.readLine();
	    gn=gn.trim();
	    for (int i=0; i<gals.size();i++) {
		g2=(Galaxy)gals.elementAt(i);
		if (g2.number.equals(gn)) {
		    System.out.println("Found that galaxy at "+i);
		    break;
		}
		else if (i==gals.size()-1) {
		    System.out.println("No such galaxy found");
		    return;
		}
	    }
	    System.out.println("Click the image at the center of galaxy "+gn);
	    waitingForMouse = true;
	    while (waitingForMouse) {
		Thread.sleep(50);
	    }
	    int xpix2=imageHolder.clickX;
	    int ypix2=imageHolder.clickY;
	    System.out.println(xpix2+"  "+ypix2);
	    // Pixel scale per axis comes from two clicked galaxies: pixel difference over sky-offset
	    // difference, e.g. clicks 100 px apart for galaxies 50 arcsec apart give 2.0. Two galaxies
	    // with equal sky x or y divide by zero and give infinity or NaN, with no exception for
	    // doubles.
	    pparcsecX=(double)(xpix2-xpix1)/(g2.skyPoint.x-g1.skyPoint.x);
	    pparcsecY=(double)(ypix2-ypix1)/(g2.skyPoint.y-g1.skyPoint.y);
	    System.out.println("ppasx,ppasy:  "+pparcsecX+"   "+pparcsecY);
	    xCenter=(int)(xpix1-g1.skyPoint.x*pparcsecX);
	    // Image y grows downward, so the center is stored measured up from the bottom edge;
	    // setLocations applies the same height flip to undo it. Both use the canvas height, so it
	    // must not change between calibration and placement.
	    yCenter=(int)(imageHolder.getSize().height-(ypix1-g1.skyPoint.y*pparcsecY));
	    System.out.println("XCenter, YCenter "+xCenter+"  "+yCenter);
	    System.out.println("OK, using that data puts the center at "+xCenter+" "+(yCenter));
	    imageHolder.repaint();
	    this.repaint();
	}
	catch (Exception e) {
	    System.out.println(e);
	}
    }
    
    public static void main (String args[]) {
	if (args.length!=3) {
	    System.out.println("Usage: java ClusterMaker inputFile outputFile imagefile");
	    System.exit(0);
	}
	new ClusterMaker(args[0], args[1], args[2]);
    }

    public static void parse(File inputFile, File outputFile)
	throws IOException {
	reader = new BufferedReader(new FileReader(inputFile));
	int lineCount = 0;
	String temp;
	System.out.println("Parsing Input File");
	while ((temp=reader.readLine())!=null) {
	    // Lines without a '|' or starting with '#' are skipped as comments or blanks.
	    if ((temp.indexOf("|")==-1) || (temp.indexOf("#")==0) )  {
		lineCount++;
		continue;
	    }
	    // StringTokenizer merges adjacent delimiters, so an empty field between two '|' shifts
	    // later fields left instead of yielding an empty token; a row with fewer than six tokens
	    // is skipped.
	    StringTokenizer st = new StringTokenizer(temp,"|");
	    if (st.countTokens()<6) {
		continue;
	    }
	    String tempNumber = st.nextToken();
	    tempNumber=tempNumber.trim();
	    // A row with a blank number, x, y, mag or vel is dropped; only a blank name is kept, with
	    // a placeholder.
	    if (tempNumber.length()<=0) {
		tempNumber = "----";
		continue;
	    }
	    String tempName = st.nextToken();
	    tempName=tempName.trim();
	    if (tempName.length()<=0) {
		tempName="----";
	    }
	    String tempX = st.nextToken();
	    tempX=tempX.trim();
	    if (tempX.length()<=0) {
		tempX = "----";
		continue;
	    }
	    String tempY = st.nextToken();
	    tempY=tempY.trim();
	    if (tempY.length()<=0) {
		tempY = "----";
		continue;
	    }
	    String tempMag = st.nextToken();
	    tempMag=tempMag.trim();
	    if (tempMag.length()<=0) {
		tempMag = "----";
		continue;
	    }
	    String tempVel = st.nextToken();
	    tempVel=tempVel.trim();
	    if (tempVel.length()<=0) {
		tempVel = "----";
		continue;
	    }
	    System.out.println(tempNumber+"  |  "+tempName+"  |  "+tempX+"  |  "+
			       tempY+"  |  "+tempMag+"  |  "+tempVel);
	    // X and Y must be integer sky offsets; a row with a decimal X or Y, or any value that is
	    // not a number, is printed as an error and skipped.
	    Galaxy newGal;
	    try {
		newGal = new Galaxy(tempNumber,tempName,
				    Integer.parseInt(tempX),Integer.parseInt(tempY),
				    Double.parseDouble(tempMag), Double.parseDouble(tempVel),
				    0.0);
	    }
	    catch (NumberFormatException nfe) {
		System.out.println(nfe);
		continue;
	    }
	    gals.add(newGal);
	    lineCount++;
	}
	reader.close();
    }

    public void setLocations() {
	for (int i=0; i<gals.size(); i++) {
	    Galaxy temp = (Galaxy)gals.elementAt(i);
	    // Rotates the sky offset by anglerad before scaling, so rotation happens about the sky
	    // origin, not about the pixel center.
	    double xRotated = temp.skyPoint.x*Math.cos(anglerad)+
		temp.skyPoint.y*Math.sin(anglerad);
	    double yRotated = -temp.skyPoint.x*Math.sin(anglerad)+
		temp.skyPoint.y*Math.cos(anglerad);
		temp.x=(int)(xCenter+xRotated*pparcsecX);
		// Mirrors the y flip done in findCenter: yCenter is measured from the bottom, and offsets
		// that are positive on the sky move up on screen.
		temp.y=(int)(imageHolder.getSize().height-(yCenter-yRotated*pparcsecY));
		gals.setElementAt(temp,i);
	}
    }

    public void writeFile() {
	try {
	    System.out.println("Writing to output file");
	    writer = new PrintWriter(new FileWriter(outputFile),true);
	    // Header records the image size typed at the prompt, not the loaded image's own
	    // dimensions.
	    writer.println("! "+imageWidth+" ! "+imageHeight);
	    writer.println("#number  |  name  |    X    |    Y    |  mag  |  vel  |   rad");
	    for (int i=0; i<gals.size(); i++) {
		Galaxy temp = (Galaxy)gals.elementAt(i);
		// Only unchecked galaxies whose projected pixel lies strictly inside the image are
		// written; a position exactly on x=0 or y=0 is excluded.
		if ( (!temp.isChecked()) && (temp.x>0) && (temp.x<imageWidth) && 
		     (temp.y>0) && (temp.y<imageHeight) )
		writer.println(temp.number+"  |  "+temp.name+"  |  "+temp.x+"  |  "+
			       temp.y+"  |  "+temp.mag+"  |  "+temp.vel+"  |  "+
			       FMath.rss(temp.skyPoint.x,temp.skyPoint.y));
	    }
	    writer.close();
	    System.out.println("Done");
	}
	catch (IOException e) {
	    System.out.println("Caught IOException in writeFile");
	    System.out.println(e);
	}
    }

    static class ImageHolder extends Canvas {
	
	final ClusterMaker owner;
	Image image;

	int mouseX, mouseY;
	// where the press or release that cleared waitingForMouse happened
	int clickX, clickY;
	Galaxy tempGal, dragGal;

	public ImageHolder(ClusterMaker owner, String imageToUse) {

	    this.owner = owner;
	    System.out.println(imageToUse);
	    image =  Toolkit.getDefaultToolkit().getImage(imageToUse);
	    // The image may still be loading here, so width and height can be -1; findCenter sets the
	    // real size later.
	    this.setSize(image.getWidth(this),image.getHeight(this));

	    this.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    mouseX=e.getX();
		    mouseY=e.getY();
		    for (int i=0; i<gals.size(); i++) {
			tempGal=(Galaxy)gals.elementAt(i);
			// Hit test uses a 5-pixel radius around the galaxy marker; the first galaxy in list
			// order within range wins.
			if (FMath.rss(mouseX-tempGal.x,
				      mouseY-tempGal.y) <= 5.0) {
			    tempGal.checked = !tempGal.isChecked();
			    // Repaints only a 14-pixel box around the marker, enough to cover the 10-pixel
			    // circle or cross.
			    repaint(tempGal.x-7,tempGal.y-7,14,14);
			    break;
			}
		    }
		}
		public void mousePressed(MouseEvent e) {
		    mouseX=e.getX();
		    mouseY=e.getY();
		    dragGal=null;
		    for (int i=0; i<gals.size(); i++) {
			tempGal=(Galaxy)gals.elementAt(i);
			if (FMath.rss(mouseX-tempGal.x,
				      mouseY-tempGal.y) <=5.0) {
			    // Prints the 1-based list position, not the galaxy number.
			    System.out.println("Closest galaxy is "+(i+1));
			    dragGal=tempGal;
			    break;
			}
		    }
		    // Any press, on a galaxy or not, releases the wait in findCenter and records the click
		    // position.
		    clickX=mouseX;
		    clickY=mouseY;
		    owner.waitingForMouse = false;
		}
		public void mouseReleased(MouseEvent e) {
		    mouseX=e.getX();
		    mouseY=e.getY();
		    dragGal=null;
		    clickX=mouseX;
		    clickY=mouseY;
		    owner.waitingForMouse = false;
		}
	    });
	    this.addMouseMotionListener(new MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
		    if (dragGal!=null) {
			dragGal.x=e.getX();
			dragGal.y=e.getY();
			for (int i=0; i<gals.size(); i++) {
			    tempGal=(Galaxy)gals.elementAt(i);
			    // Matches by number, so duplicate numbers update only the first entry with that
			    // number.
			    if ((dragGal.number).equals(tempGal.number)) {
				gals.setElementAt(dragGal,i);
				break;
			    }
			}
			// Repaint box spans the earlier position still held in mouseX and mouseY and the
			// new one, with 30 pixels to spare around each.
			repaint(Math.min(dragGal.x,mouseX)-30,
				Math.min(dragGal.y,mouseY)-30,
				Math.abs(dragGal.x-mouseX)+60,Math.abs(dragGal.y-mouseY)+60);
			mouseX=e.getX();
			mouseY=e.getY();
		    }
		}
		public void mouseMoved(MouseEvent e) {
		    mouseX = e.getX();
		    mouseY = e.getY();
		    // Redraws only the corner where the cursor coordinates are shown.
		    repaint(0,0,75,25);
		}
	    });
	    this.addKeyListener( new KeyAdapter() {
		
		public void keyPressed(KeyEvent e) {
		    double delta=1.0;
		    int didsomething=1;
		    if (e.getKeyChar()=='.') {
			if (e.isControlDown()) delta=10.0;
			owner.angle += 0.01*delta;
			owner.anglerad = owner.angle*Math.PI/180;
			System.out.println("angle: "+owner.angle);
		    }
		    else if (e.getKeyChar()==',') {
			if (e.isControlDown()) delta=10.0;
			owner.angle -= 0.01*delta;
			owner.anglerad = owner.angle*Math.PI/180;
			System.out.println("angle: "+owner.angle);
		    }
		    else if (e.getKeyChar()=='x' || e.getKeyChar()=='\u0018') {
			if (e.isControlDown()) delta=10.0;
			owner.pparcsecX+=0.001*owner.pparcsecX*delta;
			System.out.println("pparcsecX: "+owner.pparcsecX);
		    }
		    else if (e.getKeyChar()=='z' || e.getKeyChar()=='\u001a') {
			if (e.isControlDown()) delta=10.0;
			owner.pparcsecX-=0.001*owner.pparcsecX*delta;
			System.out.println("pparcsecX: "+owner.pparcsecX);
		    }
		    else if (e.getKeyChar()=='s' || e.getKeyChar()=='\u0013') {
			if (e.isControlDown()) delta=10.0;
			owner.pparcsecY+=0.001*owner.pparcsecY*delta;
			System.out.println("pparcsecY: "+owner.pparcsecY);
		    }
		    else if (e.getKeyChar()=='a' || e.getKeyChar()=='\u0001') {
			if (e.isControlDown()) delta=10.0;
			owner.pparcsecY-=0.001*owner.pparcsecY*delta;
			System.out.println("pparcsecY: "+owner.pparcsecY);
		    }
		    else if (e.getKeyChar()=='2') {
			if (e.isControlDown()) delta=10.0;
			owner.xCenter+=delta;
			System.out.println("xCenter: "+owner.xCenter);
		    }
		    else if (e.getKeyChar()=='1') {
			if (e.isControlDown()) delta=10.0;
			owner.xCenter-=delta;
			System.out.println("xCenter: "+owner.xCenter);
		    }
		    else if (e.getKeyChar()=='5') {
			if (e.isControlDown()) delta=10.0;
			owner.yCenter+=delta;
			System.out.println("yCenter: "+owner.yCenter);
		    }
		    else if (e.getKeyChar()=='4') {
			if (e.isControlDown()) delta=10.0;
			owner.yCenter-=delta;
			System.out.println("yCenter: "+owner.yCenter);
		    }
		    else if (e.getKeyChar()=='w') {
			owner.writeFile();
		    }
		    else if (e.getKeyChar()=='?') {
			System.out.println("Commands: ");
			System.out.println(", - Decrease Rotation     . - Increase Rotation");
			System.out.println("z - Decrease XStretch     x - Increase XStretch");
			System.out.println("a - Decrease YStretch     s - Increase YStretch");
			System.out.println("1 - Decrease XCenter      2 - Increase XCenter");
			System.out.println("4 - Decrease YCenter      5 - Increase YCenter");
			System.out.println("Holding down control will set increment to 10x its normal value");
			System.out.println("w - Write current positions to output file");
		    }
		    else didsomething=0;
		    if (didsomething==1) {
			owner.setLocations();
			imageHolder.repaint();
		    }
		}
	    });
	}
	
	public void paint(Graphics g) {
	    g.drawImage(image, 0, 0, this);
	    g.setColor(Color.yellow);
	    g.drawString(mouseX+" , "+mouseY,15,15);
	    g.setColor(Color.white);
	    // yCenter is measured up from the bottom, as in setLocations
	    int yScreen=getSize().height-owner.yCenter;
	    g.drawLine(owner.xCenter-5,yScreen,owner.xCenter+5,yScreen);
	    g.drawLine(owner.xCenter,yScreen-5,owner.xCenter,yScreen+5);
	    g.setColor(Color.green);
	    for (int i=0; i<gals.size(); i++) {
		tempGal=(Galaxy)gals.elementAt(i);
		if (tempGal.isChecked()) {
		    g.drawLine(tempGal.x-5,tempGal.y-5,tempGal.x+5,tempGal.y+5);
		    g.drawLine(tempGal.x-5,tempGal.y+5,tempGal.x+5,tempGal.y-5);
		}
		else g.drawOval(tempGal.x-5,tempGal.y-5,10,10);
	    }
	}
    }
}
