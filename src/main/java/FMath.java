/**
 * Misc helper methods
 */
public abstract class FMath {
	
	/**
	 * Inverse hyperbolic cosine
	 * 
	 * @param x
	 * @return
	 */
    public static double acosh(double x) {
        // For x < 1 the square root is of a negative number, so the result is NaN.
        return (Math.log(x + Math.sqrt(Math.pow(x, 2) - 1)));
    }
	
/**
 * Finds the array element with the maximum value and returns its index
 * '''WARNING:''' Does not find the position of *first* occurrence of the maximum -
 * if identical values pop up later in the array (after the max value) it will return 
 * the *last* occurrence of the max
 * 
 * @param nums	the array of numbers
 * @return
 */
public static int arrayMax(double[ ] nums) {

	double max = nums[0];
	int maxplace = 0;
	
	// Because the test is == after Math.max, every later element equal to the running maximum
	// moves the index; an empty array throws at nums[0].
	for (int hh = 1; hh < nums.length; hh++){
		max = Math.max(max, nums[hh]);
		if (max == nums[hh]) {
			maxplace = hh;
		}
	}
	
	return maxplace;
}

/**
 * Finds the array element with the minimum value and returns its index
 * '''WARNING:''' Does not find the position of *first* occurrence of the minimum -
 * if identical values pop up later in the array (after the min value) it will return 
 * the *last* occurrence of the min
 * 
 * @param nums	the array of numbers
 * @return
 */
public static int arrayMin(double[ ] nums){

	double min = nums[0];
	int minplace = 0;
	
	for (int hh = 1; hh < nums.length; hh++){
		min = Math.min(min, nums[hh]);
		if (min == nums[hh]) {
			minplace = hh;
		}
	}
	
	return minplace;
}
	
	/**
	 * Inverse hyperbolic sine
	 * 
	 * @param x
	 * @return	sinh^-1(x)
	 */
    public static double asinh(double x) {
        return (Math.log(x + Math.sqrt(Math.pow(x, 2) + 1)));
    }
	
    /**
     * Portable hyperbolic cosine method
     * 
     * @param x
     * @return
     */
    public static double cosh(double x){
        return (Math.exp(x) + Math.exp(-1 * x)) /2;
    }
    
    /**
	 * Finds the dot product of two arrays
	 * 
	 * @param vec1	array of doubles
	 * @param vec2	array of doubles, must be same size as vec1
	 * @return		the dot product, or NaN if the arrays aren't the same size
	 */
	public static double dotprod(double[ ] vec1, double[ ] vec2) {
		// On a length mismatch the result is NaN, not an exception; two empty arrays give 0.
		if (vec1.length != vec2.length) {
			return Double.NaN;
		}
		else {
			double sum = 0;
			for (int hh = 0; hh < vec1.length; hh++) {
				sum += vec1[hh] * vec2[hh];
			}
			return sum;
		}
	}
	
	
	/**
	 * Elliptic integral of the first kind
	 * @param phi	phi in [0, pi/2]
	 * @param k		k^2 in [0,1]
	 * @return
	 */
    public static double ellf(double phi, double k){
    	
      double HALFPI = Math.PI / 2;
      
    	if (phi <= HALFPI){
    		return ellfraw(phi, k);
    	} else {
    		// Past pi/2 the integrand is symmetric about pi/2, so F(phi) = 2*F(pi/2) - F(pi -
    		// phi); for phi = 2, that gives 2*F(pi/2) - F(1.1416).
    		return 2*ellfraw(HALFPI, k) - ellfraw(2 * HALFPI - phi, k);
    	}
    }
    
    private static double ellfraw( double phi, double k ) {
    	double s = Math.sin( phi );
    	// Here k multiplies sin(phi) directly, so the term is 1 - (k*s)^2 and k enters as the
    	// modulus itself.
    	return s * rf( Math.pow( Math.cos( phi ) , 2 )
    			, (1d - s * k) * (1d + s * k), 1 );
    }
    
	/**
	 * Incomplete Legendre Elliptical integral of the third kind. 
	 * @param n			n > 1
	 * @param phi		phi between 0 and pi/2 radians
	 * @param k			k^2, between 0 and 1
	 * @return
	 */
    public static double ellpi(double phi, double n, double k){
      double HALFPI = 1.570796;
		if (phi <= HALFPI){
			return ellpiraw( phi, n, k );
		} else {
			// Past pi/2 the integral is mirrored about pi/2, so this uses 2*P(pi/2) - P(pi - phi);
			// the pi/2 here is a rounded literal, not Math.PI / 2.
			return 2*ellpiraw(HALFPI, n, k) - ellpiraw( 2*HALFPI - phi, n, k ); 
		}
    } 
    
    private static double ellpiraw(double phi, double n, double k) {
    	double s = Math.sin( phi );
    	double ns2 = n * s * s;
    	double c2 = Math.pow( Math.cos( phi ), 2 );
    	double d = (1 - s * k) * (1 + s * k);
    	// The Carlson form is P = s*RF(c2, d, 1) - (n*s^2/3)*s*RJ(c2, d, 1, 1 + n*s^2), with the
    	// leading s factored out.
    	return s * ( rf( c2, d, 1 )
    			- ns2 * rj( c2, d, 1, 1 + ns2) / 3d );   		
    }
    
    /**
     * Each row must hold size + 1 columns, the last being the right-hand side; the rows are
     * rescaled and reordered in place, so the caller's matrix is changed.
     */
    public static double[ ] gaussElim (double[ ][ ] matrix) {
		int size = matrix.length;
		double [ ] answers = new double[ size ];
		
		// Triangularize the matrix
		for (int hh = 0; hh < size; hh++) {

			// Pivot algorithm
			int mxrow = hh;
			for (int cc = hh; cc < size; cc++) 
				if (Math.abs(matrix[cc][hh]) > Math.abs(matrix[mxrow][hh])) mxrow = cc;
			
			if (mxrow != hh) {
				double[ ] temp = matrix[hh];
				matrix[hh] = matrix[mxrow];
				matrix[mxrow] = temp;
			}

			// extend pivot to 1
			for (int cc = size; cc >= hh; cc--) matrix[hh][cc] /= matrix[hh][hh];

			// triangularize below
			for (int rr = hh + 1; rr <= size -1; rr++)
				for (int cc = size; cc >= hh; cc--)
					matrix[rr][cc] -= (matrix[rr][hh] * matrix[hh][cc]);
		}

		// solve for roots
		for (int hh = size - 1; hh >= 0; hh--) {
			double y = matrix[hh][size];
			
			for (int yyy = size - 1; yyy > hh; yyy--) {
				y -= (matrix[hh][yyy] * answers[yyy]);
			}
			// After the scaling step each pivot is 1, so this division only matters for a row
			// whose pivot was never rescaled.
			answers[hh] = y / matrix[hh][hh];
		}
		return answers;
	}	
	
	/**
	 * Gets a least squares for the supplied data sets
	 * 
	 * @param x			x values
	 * @param y			y values, must be the same length as x
	 * @param degree	the degree of the polynomial; 1 = linear, 2 = quadratic, etc
	 * @return			an array of the polynomial coefficients, in ascending order,
	 * 					or 0-sized array in case of error
	 */
	public static double[ ] leastSquares(double[ ] x, double[ ] y, int degree) {
		try {
			// The matrix holds the normal equations: entry [r][c] is the sum of x^(r+c) and the
			// last column is the sum of y*x^r; for degree 1 this gives a 2x3 matrix.
			double lsqMat[ ][ ] = new double[ degree + 1 ][ degree + 2 ];
			// "degree + 1" rows allows for the constant term
			// "degree + 2" columns would make the mx a (degree + 1) X (degree + 1) mx + y answer

			// For each row ...
			for (int rr = 0; rr <= degree; rr++ ) {

				// Add the y value and its coeff
				for (int yy = 0; yy < y.length; yy++) {
					lsqMat [rr] [degree + 1] += y[yy] * Math.pow(x[yy], rr);
				}

				// For each column
				for (int cc = 0; cc <= degree; cc++ )  {

					// Add the X exponent: rr + cc
					for (int pp = 0; pp < y.length; pp++) {
						lsqMat[rr][cc] += Math.pow( x[pp], rr + cc );
					}
				}

			}

			return gaussElim( lsqMat );
		} catch (Exception e) {
			// A malformed input, such as x shorter than y or a negative degree, throws inside the
			// try and ends up here as an empty result.
			return new double[0];
		} 
	}
    
	public static void main(String[] args) {
	}
	
	/**
	 * Multiply two arrays
	 * 
	 * @param mx1	must be size M x N, with M & N > 0
	 * @param mx2	must be size N x P, with P > 0
	 * @return		array of size M x P, or null if arrays aren't compatible
	 */
	public static double[ ][ ] matrixmult(double[ ][ ] mx1, double[ ][ ] mx2) {
		if (mx1[0].length != mx2.length) return null;
		else {
			double[ ][ ] prod = new double[ mx1.length ][ mx2[0].length ];
			for (int ii = 0; ii < mx1.length; ii++) {
				for (int jj = 0; jj < mx2[0].length; jj++ ) {
					for (int kk = 0; kk < mx2.length; kk++) {
						prod[ ii ][ jj ] += mx1[ ii ][ kk ] * mx2[ kk ][ jj ];
					}
				}
			}
			return prod;
		}
	}
    
    /**
     * Averages the given array of values
     * 
     * @param values	
     * @return
     */
    public static double mean(double[ ] values) {
    	double summation = 0;
    	for (int qq = 0; qq < values.length; qq ++) {
    		summation += values[ qq ];
    	}
    	// An empty array gives 0/0, which is NaN.
    	return summation / values.length;
    }
    
    /**
     * Carlson's degenerate elliptic function
     * 
     * @param x
     * @param y
     * @return
     */
    public static double rc(double x, double y) {
    	double errtol = 0.04;
    	double tiny = 1.69e-38;
        double sqrtny = 1.3e-19;
        double big = 3.e37;
        double tnbg = 0.507;
        double comp1 = 1.72e19;
        double comp2 = 0.010281960000000001;
    	
    	double third = 0.3333333333333333;
    	double c1 = 0.3;
    	double c2 = 0.14285714285714285;
    	double c3 = 0.375;
    	double c4 = 0.4090909090909091;
    	
    	// Even when the arguments fail this test, the computation below still runs.
    	if (x < 0 || y == 0 || x + Math.abs(y) < tiny || x + Math.abs(y) > big || (y < -comp1 && x > 0 && x < comp2)) {
    		// Arguments outside the valid range are not rejected
    	}
    	
    	double xt = x;
    	double yt = y;
    	double w = 1;
    	
    	// For y <= 0 the Cauchy principal value is taken, scaling RC(x - y, -y) by sqrt(x)/sqrt(x
    	// - y).
    	if (!(y > 0)) {
    		// Transform for non-positive y
    		xt = x - y;
    		yt = -y;
    		w = Math.sqrt(x) / Math.sqrt(xt);
    	}
    	double alamb, ave, s;
    	// Each pass moves xt and yt toward their mean by a factor of about 4, and the loop ends
    	// once the relative spread s is within errtol.
    	do {
    		alamb = 2 * Math.sqrt(xt) * Math.sqrt(yt) + yt;
    		xt = 0.25 * (xt + alamb);
    		yt = 0.25 * (yt + alamb);
    		ave = third * (xt + yt + yt);
    		s = (yt - ave) / ave;
    	} while (Math.abs(s) > errtol);
    	
    	return (w * (1 + s * s * (c1 + s * (c2 + s * (c3 + s * c4))))/Math.sqrt(ave));
    }
    
    /**
     * Carlson's symmetric elliptic integral of the 1st kind
     * 
     * @param x		must be > 0
     * @param y		must be > 0
     * @param z		must be > 0
     * @return
     */
    public static double rf(double x, double y, double z) {
      double errtol = 0.08;
      double tiny = 1.5e-38;
      double big = 3.E37;

    	double third = 0.3333333333333333;
    	double c1 = 0.041666666666666664;
    	double c2 = 0.1;
    	double c3 = 0.06818181818181818;
    	double c4 = 0.07142857142857142;

    	// For a negative argument, a pair sum below tiny, or an argument over big, this returns 0
    	// instead of raising an error.
    	if (Math.min( Math.min(x,y) , z) < 0 || Math.min(Math.min(x + y, x + z), y + z)< tiny || (Math.max( Math.min(x,y) , z) > big)){
    	  return 0;
    	}   
    	
    	double xt = x;
    	double yt = y;
    	double zt = z;

        double sqrtx, sqrty, sqrtz;
        double alamb, ave, delx, dely, delz, e2, e3;

        do {
        	sqrtx = Math.sqrt(xt);
        	sqrty = Math.sqrt(yt);
        	sqrtz = Math.sqrt(zt);
        	alamb = sqrtx * (sqrty + sqrtz) + sqrty * sqrtz;
        	xt = 0.25 * (xt + alamb);
        	yt = 0.25 * (yt + alamb);
        	zt = 0.25 * (zt + alamb);
        	ave = third * (xt + yt + zt);
        	delx = (ave - xt) / ave;
        	dely = (ave - yt) / ave;
        	delz = (ave - zt) / ave;
        } while ( Math.max( Math.max( Math.abs(delx), Math.abs(dely) ), Math.abs(delz) ) > errtol );

        e2 = delx * dely - Math.pow(delz, 2);
        e3 = delx * dely * delz;
        return (1 + (c1 * e2 - c2 - c3 * e3) * e2 + c4 * e3) / Math.sqrt(ave);
    }
    
    /**
     * Carlson's symmetric elliptic integral of the 3rd kind
     * 
     * @param x		must be >= 0
     * @param y		must be >= 0
     * @param z		must be >= 0
     * @param p		must be != 0
     * @return
     */
    public static double rj(double x, double y, double z, double p) {
    	// Computes Carlson's elliptic integral of the 3rd kind
    	// x, y and z must be >= 0
    	// p must not = 0
    	
    	double errtol = 0.05;
    	double tiny = 2.5e-13;
    	double big = 9.e11;

    	double third = 0.3333333333333333;
    	double c1 = 0.21428571428571427;
    	double c2 = 0.13636363636363635;
    	double c3 = 0.11538461538461539;
    	double c4 = 0.10227272727272727;
    	double c5 = 0.17307692307692307;
    	double c6 = 0.16666666666666666;
    	double c7 = 0.2727272727272727;
    	
    	if (  Math.min( Math.min(x,y) , z) < 0 
    			|| Math.min( Math.min( x + y , x + z ) , Math.min( y + z  , Math.abs(p) ) ) < tiny
    			|| ( Math.max( Math.max(x,y) , Math.max(z , Math.abs(p) ) ) > big ) )
    	{
    		// Arguments outside the valid range are not rejected
    	}
    
    	double xt, yt, zt, pt;
    	double sum = 0;
    	double fac = 1;
    	double a = 0, b = 0, rcx = 0, rho, tau;
    	
    	if (p > 0) {
    		// Case 1
    		xt = x;
    		yt = y;
    		zt = z;
    		pt = p;
    	} else {
    		// Case 2
    		xt = Math.min( Math.min( x , y ), z);
    		zt = Math.max( Math.max( x , y ), z);
    		// This is the middle value, found by taking the smallest and largest away from the
    		// total.
    		yt = x + y + z - xt - zt;
    		a = 1 / (yt - p);
    		b = a * (zt - yt) * (yt - xt);
    		pt = yt + b;
    		rho = xt * zt / yt;
    		tau = p * pt / yt;
    		rcx = rc(rho, tau);
    	}
    	
    	double sqrtx, sqrty, sqrtz, alamb, alpha, beta, ave, delx, dely, delz, delp;
    	double ea, eb, ec, ed;

    	do {
    		sqrtx = Math.sqrt(xt);
    		sqrty = Math.sqrt(yt);
    		sqrtz = Math.sqrt(zt);
    		alamb = sqrtx * (sqrty + sqrtz) + sqrty * sqrtz;
    		alpha = Math.pow( pt * (sqrtx + sqrty + sqrtz) + sqrtx * sqrty * sqrtz , 2);
    		beta = pt * Math.pow(pt + alamb, 2);
    		// Each pass adds an RC term weighted by 4^-k, and fac carries that weight for the
    		// closing series as well.
    		sum += fac * rc(alpha, beta);
    		fac *= 0.25;
    		xt = 0.25 * (xt + alamb);
    		yt = 0.25 * (yt + alamb);
    		zt = 0.25 * (zt + alamb);
    		pt = 0.25 * (pt + alamb);
    		ave = 0.2 * (xt + yt + zt + pt + pt);
    		delx = (ave - xt) / ave;
    		dely = (ave - yt) / ave;
    		delz = (ave - zt) / ave;
    		delp = (ave - pt) / ave;
    	} while (
    		Math.max( Math.max( Math.abs(delx) , Math.abs(dely) ) 
    				, Math.max( Math.abs(delz) , Math.abs(delp) ) ) > errtol );
    	
    	ea = delx * (dely + delz) + dely * delz;
    	eb = delx * dely * delz;
    	ec = Math.pow(delp, 2);
    	ed = ea - 3*ec;
    	double ee = eb + 2 * delp * (ea - ec);

    	double ans = 3 * sum + fac * (1 + ed * (-c1 + c4 * ed - c5 * ee) + 
    		eb * (c6 + delp * (-c7 + delp * c3)) + delp * ea * (third - delp * c2) - third * delp * ec) / 
    		(ave * Math.sqrt(ave));
    	
    	if (p <= 0) {
    		// Here xt, yt and zt hold their converged values, not the sorted starting ones, when
    		// they are passed to rf.
    		ans = a * (b * ans + 3 * (rcx - rf(xt,yt,zt)));
    	}
    	return ans;
    }
	
	/**
     * <p>Description: This method rounds off value to the given number of
     * decimal places.
     * </p>
     * 
     * @param value
     * @param decPlace Number of decimal places
     * @return rounded number
     */
	public static double roundOff(double value, int decPlace) {
		// Scientific notation is split apart so that only the mantissa gets rounded; rounding
		// 1.2345E-7 to 2 places gives 1.23E-7.
		if (Double.toString(value).indexOf('E') == -1) {
			// A large value or a large decPlace can push value * 10^decPlace past the long range,
			// which clamps the result of Math.round.
			return ( Math.round( value * Math.pow( 10, decPlace ) ) / Math.pow( 10, decPlace ) );
		} else {
			String valStr = Double.toString(value);
			String power = valStr.substring(valStr.indexOf('E'),valStr.length());
			String oldNumStr = valStr.substring(0,valStr.indexOf('E'));
			String newNumStr = Double.toString(roundOff(Double.parseDouble(oldNumStr),decPlace));
			return Double.parseDouble(newNumStr + power);
		}
    }
    
	/**
	 * Root sum of squares
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
    public static double rss(double x, double y) {
       return (Math.sqrt((Math.pow(x,2) + Math.pow(y,2))));
        
    }
    
	/**
	 * 3D root sum of squares
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
    public static double rss(double x, double y, double z) {
       return (Math.sqrt((Math.pow(x,2) + Math.pow(y,2) + Math.pow(z,2))));
    }

    /**
     * <p>Description: Rounds a value to the given number of significant
     * digits, counted from the decimal point of its string form.</p>
     * 
     * @param obs Value to be rounded
     * @param sigDigit To what order the value should be rounded
     * @return rounded off value
     */
	public static double sigDig(double obs, int sigDigit) {
		String countStr = Double.toString(Math.abs(obs));
		// The indexOf('.') call counts the digits before the point, so 123.456 with sigDigit 4
		// rounds to 1 place and gives 123.5. Below one, each zero after "0." counts as minus one
		// digit, so 0.00123456 with sigDigit 3 rounds to 5 places and gives 0.00123.
		int digits = countStr.indexOf('.');
		if (countStr.startsWith("0.")) {
			digits = 0;
			while (2 - digits < countStr.length() && countStr.charAt(2 - digits) == '0') digits--;
		}
		return roundOff(obs, sigDigit - digits);
	}

    /**
     * Portable hyperbolic sine method
     * 
     * @param x
     * @return
     */
    public static double sinh(double x){
        return (Math.exp(x) - Math.exp(-1 * x)) /2;
    }

    /**
	 * Finds the standard deviation for an array of doubles
	 * 
	 * @param nums	an array of doubles
	 * @return
	 */
	public static double standardDeviation(double[ ] nums) {
		double differences = 0;
		double average = mean(nums);
		
		for (int uu = 0; uu < nums.length; uu++)
			differences += Math.pow(nums[uu] - average, 2);
		
		// This divides by n - 1, giving the sample standard deviation; a single element produces
		// 0/0, which is NaN.
		double var = differences / (nums.length -1);
		return Math.sqrt(var);
	}
    
    
}
