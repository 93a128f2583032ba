import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class getLambdaTest {
	static final double[] FREQ = {0.290763621993511, 0.202156441211073, 0.205656409776978, 0.301423527018438};
	// With this row T has the lowest log-odds and C the highest, so one position bins
	// T at 0, A at 9, N (score 0) at 46, G at 95 and C at 100.
	static final String ROW = "0.25 0.25 0.25 0.25";

	static double logOdds(int base) {
		return Math.log(0.25 / FREQ[base]);
	}

	// lower edge of bin i for a matrix of ROW repeated n times
	static double edge(int n, int i) {
		return n * logOdds(3) + n * (logOdds(1) - logOdds(3)) / 100 * i;
	}

	@Test
	public void writesThresholdAndLambdaPerMatrix() throws Exception {
		Path dir = Files.createTempDirectory("lambda");
		Path seq = Files.writeString(dir.resolve("bg.fa"), ">bg\nACGT\n");
		Path mat = Files.writeString(dir.resolve("m.txt"), ">one\n" + ROW + "\n>two\n" + ROW + "\n" + ROW + "\n");
		getLambda.main(new String[] {seq.toString(), mat.toString(), "0.25", "-"});
		List<String> lines = Files.readAllLines(Path.of(mat + "_lambda"));
		assertEquals(2, lines.size());
		// nt*P is 1: one position passes C (bin 100) and stops at G (bin 95); two positions
		// pass CG (bin 97) and stop at AC (bin 54)
		assertLine(edge(1, 95), 0.5, lines.get(0));
		assertLine(edge(2, 54), 0.5, lines.get(1));
	}

	@Test
	public void keepsEarlierLinesWhenALaterMatrixRowIsMalformed() throws Exception {
		Path dir = Files.createTempDirectory("lambda");
		Path seq = Files.writeString(dir.resolve("bg.fa"), ">bg\nACGT\n");
		Path mat = Files.writeString(dir.resolve("m.txt"), ">one\n" + ROW + "\n>bad\n0.25 x 0.25 0.25\n");
		assertThrows(NumberFormatException.class,
				() -> getLambda.main(new String[] {seq.toString(), mat.toString(), "0.25", "-"}));
		List<String> lines = Files.readAllLines(Path.of(mat + "_lambda"));
		assertEquals(1, lines.size());
		assertLine(edge(1, 95), 0.5, lines.get(0));
	}

	static void assertLine(double threshold, double lambda, String line) {
		String[] fields = line.split("\t");
		assertEquals(2, fields.length);
		assertEquals(threshold, Double.parseDouble(fields[0]), 1e-12);
		assertEquals(lambda, Double.parseDouble(fields[1]), 1e-12);
	}

	double[] scan(String background, double p) {
		return new getLambda().scan("m\n" + ROW, new String[] {background}, p, FREQ);
	}

	@Test
	public void leavesNOutOfTheNonNCount() {
		// nt is 4, not 8: the walk stops at G with 2 windows, before the Ns' bin 46
		assertArrayEquals(new double[] {edge(1, 95), 0.5}, scan("ACGTNNNN", 0.25), 1e-12);
	}

	@Test
	public void walkStopsOnlyOnceCountExceedsNtTimesP() {
		// nt*P is 2: C and G reach it without exceeding it, A (bin 9) makes 3
		assertArrayEquals(new double[] {edge(1, 9), 0.75}, scan("ACGT", 0.5), 1e-12);
	}

	@Test
	public void windowScoringTheTopLandsInTheLastBin() {
		// C scores the matrix's top; with P 0 the walk stops at bin 100, the top score itself
		assertArrayEquals(new double[] {logOdds(1), 0.25}, scan("ACGT", 0), 1e-12);
	}
}
