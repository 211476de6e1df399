/*
 * Holds fixed lists of int color values and maps an object to one of them by its hash code, so
 * equal objects with equal hash codes always get the same color. The static block builds the two
 * shared palettes, with 15 and 18 values, from literal lists.
 */
package e.a.a.palette;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorPalette {

	/**
	 * Built from the 15-value list in the static block.
	 */
	public static ColorPalette defaultPalette;
	/**
	 * Built from the 18-value list in the static block.
	 */
	public static ColorPalette alternatePalette;
	public final List<Integer> colors;

	static {
		Arrays.asList(Integer.valueOf(-957596), Integer.valueOf(-686759), Integer.valueOf(-416706),
				Integer.valueOf(-1784274), Integer.valueOf(-9977996), Integer.valueOf(-10902850),
				Integer.valueOf(-14642227), Integer.valueOf(-5414233), Integer.valueOf(-8366207));
		new Random(System.currentTimeMillis());
		List<Integer> defaultColors =
				Arrays.asList(Integer.valueOf(-4560696), Integer.valueOf(-6982195), Integer.valueOf(-8812853),
						Integer.valueOf(-10177034), Integer.valueOf(-11549705), Integer.valueOf(-11677471),
						Integer.valueOf(-11684180), Integer.valueOf(-8271996), Integer.valueOf(-5319295),
						Integer.valueOf(-30107), Integer.valueOf(-2825897), Integer.valueOf(-10929),
						Integer.valueOf(-18611), Integer.valueOf(-6190977), Integer.valueOf(-7297874));
		defaultPalette = new ColorPalette(defaultColors);
		List<Integer> alternateColors =
				Arrays.asList(Integer.valueOf(-1754827), Integer.valueOf(-2614432), Integer.valueOf(-7461718),
						Integer.valueOf(-10603087), Integer.valueOf(-13022805), Integer.valueOf(-14776091),
						Integer.valueOf(-16540699), Integer.valueOf(-16732991), Integer.valueOf(-16742021),
						Integer.valueOf(-12345273), Integer.valueOf(-8604862), Integer.valueOf(-4142541),
						Integer.valueOf(-141259), Integer.valueOf(-19712), Integer.valueOf(-291840),
						Integer.valueOf(-9614271), Integer.valueOf(-9079435), Integer.valueOf(-11243910));
		alternatePalette = new ColorPalette(alternateColors);
	}

	/**
	 * The list is stored as passed and is not copied. With an empty list, colorFor throws
	 * ArithmeticException because the modulo divides by zero.
	 */
	public ColorPalette(final List<Integer> clrs) {
		this.colors = clrs;
		new Random(System.currentTimeMillis());
	}

	public int colorFor(final Object obj) {
		// The string "#" gets a fixed value that is also the third entry of the default list. A
		// null argument throws here.
		if (obj.equals("#")) {
			return -8812853;
		} else {
			// Trim Negative Numbers
			final int hashCode = obj.hashCode();
			// Example: hashCode -20 with 15 colors gives -20 % 15 = -5, and abs 5, the sixth color.
			return this.colors.get(Math.abs(hashCode % this.colors.size()));
		}
	}
}
