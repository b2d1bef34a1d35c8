import java.awt.Point;

/**
 * Holds information about each galaxy, e.g. its name, magnitude, size...etc.
 */
public class Galaxy {
	
	// Number, name, position, magnitude, and radial velocity
	String number;
	String name;
	int x;
	int y;
	double vel = 0;
	double mag = 0;
	double rad;
	Point skyPoint;
	Point location = new Point(0,0);
	/**
	 * This flag starts false and nothing in this class sets it.
	 */
	boolean checked = false;
	
	/**
	 * Default constructor
	 */
	public Galaxy() {}
	
	/**
	 * Parameterized constructor
	 * 
	 * @param number
	 * @param name
	 * @param x
	 * @param y
	 * @param mag
	 * @param vel
	 * @param rad
	 */
	public Galaxy(String number, String name, int x, int y, double mag,
			double vel, double rad) {
		
		// Here x and y are stored twice, once in skyPoint and once in the separate fields; the
		// location field keeps its default of (0,0).
		skyPoint = new Point(x, y);
		this.x = x;
		this.y = y;
		this.number = number;
		this.name = name;
		this.vel = vel;
		this.mag = mag;
		this.rad = rad;
	}
	
	/**
	 * Returns true if the galaxy is checked, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isChecked() { 
		return checked; 
	}
}
