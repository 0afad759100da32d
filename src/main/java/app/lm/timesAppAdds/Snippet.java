/*
 * Declares four integer result codes, 1 to 4, two of them public.
 */
package app.lm.timesAppAdds;

public class Snippet {
	private final static int RESULT_SETTINGS = 1;
	public final static int RESULT_PASS = 2;
	private final static int RESULT_ADMIN = 3;
	public final static int RESULT_PATTERN_PASS = 4;

}
