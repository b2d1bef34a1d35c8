/*
 * Checks FMath's numeric routines against fixed expected values: hyperbolic functions, array
 * statistics, dot and matrix products, Gaussian elimination, polynomial least squares, elliptic
 * integrals and rounding helpers. It also covers the NaN, null, empty or zero results they give
 * for mismatched or out-of-range input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Expected values are worked out independently of FMath, to ten digits or more. */
public class FMathTest {

	static final double EPS = 1e-9;

	@Test public void hyperbolicFunctions() {
		// sinh(1) = (e - 1/e)/2, asinh(1) = ln(1 + sqrt 2) and acosh(2) = ln(2 + sqrt 3).
		assertEquals(1.1752011936438014, FMath.sinh(1), EPS);
		assertEquals(1.5430806348152437, FMath.cosh(1), EPS);
		assertEquals(0.8813735870195430, FMath.asinh(1), EPS);
		assertEquals(1.3169578969248167, FMath.acosh(2), EPS);
	}

	@Test public void statisticsOfAnArray() {
		double[] values = {2, 4, 4, 4, 5, 5, 7, 9};
		// The eight values sum to 40, and their squared deviations from 5 sum to 32; dividing by
		// n-1 = 7 gives the sample standard deviation.
		assertEquals(5.0, FMath.mean(values), EPS);
		assertEquals(Math.sqrt(32.0 / 7), FMath.standardDeviation(values), EPS);
		// arrayMax and arrayMin give positions rather than values: 9 is at index 7, and 2 is at
		// index 0.
		assertEquals(7, FMath.arrayMax(values));
		assertEquals(0, FMath.arrayMin(values));
	}

	@Test public void dotProductOfMismatchedLengthsIsNaN() {
		assertEquals(32.0, FMath.dotprod(new double[] {1, 2, 3}, new double[] {4, 5, 6}), 0);
		assertEquals(Double.NaN, FMath.dotprod(new double[] {1, 2}, new double[] {1}), 0);
	}

	@Test public void matrixProductIsMByP() {
		// A 1x3 by 3x2 product gives the 1x2 row [1+3, 2+3]. The last case, 1x2 by 1x2, has
		// unequal inner sizes and yields null.
		assertArrayEquals(new double[][] {{4, 5}}, FMath.matrixmult(
			new double[][] {{1, 2, 3}}, new double[][] {{1, 0}, {0, 1}, {1, 1}}));
		assertArrayEquals(new double[][] {{1, 2, 3}, {3, 4, 7}}, FMath.matrixmult(
			new double[][] {{1, 2}, {3, 4}}, new double[][] {{1, 0, 1}, {0, 1, 1}}));
		assertArrayEquals(new double[][] {{19, 22}, {43, 50}}, FMath.matrixmult(
			new double[][] {{1, 2}, {3, 4}}, new double[][] {{5, 6}, {7, 8}}));
		assertArrayEquals(new double[][] {{17}, {39}}, FMath.matrixmult(
			new double[][] {{1, 2}, {3, 4}}, new double[][] {{5}, {6}}));
		assertNull(FMath.matrixmult(new double[][] {{1, 2}}, new double[][] {{1, 2}}));
	}

	@Test public void gaussElimAndLeastSquares() {
		// x + 2y = 5 and 3x - y = 1 give x = 1, y = 2; the small first pivot needs a swap
		assertArrayEquals(new double[] {1, 2},
			FMath.gaussElim(new double[][] {{1, 2, 5}, {3, -1, 1}}), EPS);
		// points on y = 1 + 2x - x^2
		double[] x = {-1, 0, 1, 2, 3};
		double[] y = {-2, 1, 2, 1, -2};
		// Coefficients come lowest power first: the constant 1, then 2 for x, then -1 for x
		// squared.
		assertArrayEquals(new double[] {1, 2, -1}, FMath.leastSquares(x, y, 2), EPS);
		// Two x values against five y values give an empty array.
		assertEquals(0, FMath.leastSquares(new double[] {1, 2}, y, 1).length);
	}

	@Test public void ellipticIntegrals() {
		// At phi = pi/2 and modulus 0.5, ellf gives the complete integral of the first kind.
		assertEquals(1.6857503548125960, FMath.ellf(Math.PI / 2, 0.5), EPS);
		assertEquals(2.1765877052210674, FMath.ellf(2, 0.5), EPS);
		assertEquals(0.7130268289387062, FMath.ellpi(1.2, 3, 0.5), EPS);
		assertEquals(1.3110287771460599, FMath.rf(0, 1, 2), EPS);
		// rc(0, y) = pi / (2 sqrt y), which is pi when y = 0.25.
		assertEquals(Math.PI, FMath.rc(0, 0.25), EPS);
		assertEquals(0.2398480997495678, FMath.rj(1, 2, 3, 4), EPS);
	}

	@Test public void rfOutOfRangeGivesZero() {
		// A negative argument, or two zero arguments, make rf return 0.
		assertEquals(0.0, FMath.rf(-1, 1, 1), 0);
		assertEquals(0.0, FMath.rf(0, 0, 1), 0);
	}

	@Test public void roundingAndRootSumOfSquares() {
		assertEquals(3.14, FMath.roundOff(3.14159, 2), 0);
		// roundOff keeps the given number of digits after the leading significant one, so it
		// covers both 3.14159 and 1.2345E-7.
		assertEquals(1.23E-7, FMath.roundOff(1.2345E-7, 2), 0);
		assertEquals(123.5, FMath.sigDig(123.456, 4), 0);
		assertEquals(-123.5, FMath.sigDig(-123.456, 4), 0);
		assertEquals(0.00123, FMath.sigDig(0.00123456, 3), 0);
		assertEquals(5.0, FMath.rss(3, 4), 0);
		// rss takes any number of terms: sqrt(1 + 4 + 4) = 3.
		assertEquals(3.0, FMath.rss(1, 2, 2), 0);
	}
}
