/*
 * Reads a file of matrices separated by '>' and a sequence file, scores sequence windows against
 * each matrix with log-odds over fixed base frequencies, and writes one line per matrix to the
 * matrix path plus "_lambda". main loads both files, calls scan once per matrix and prints a
 * progress percentage. scan bins window scores into 101 bins between the lowest and highest
 * possible score, then walks down from the top bin until the count exceeds nt*p.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

//args: sequence_file      matrix_file     P         (fourth argument read but unused)
class getLambda {
	public static void main(String[] args) throws IOException {
		BufferedReader brMatrix = new BufferedReader(new FileReader(args[1]));
		String str;
		StringBuffer strBufferMatrix = new StringBuffer();
		while((str = brMatrix.readLine())!=null){
			strBufferMatrix.append(str+"\n");
		}
		brMatrix.close();
		String myMatrix = strBufferMatrix.toString();
		// Text before the first '>' lands in index 0, so the matrix loop starts at 1.
		String[] splitMatrix = myMatrix.split("\\>");
		
		BufferedReader brNe = new BufferedReader(new FileReader(args[0]));
		String str2;
		StringBuffer strBufferNe = new StringBuffer();		
		double p = Double.parseDouble(args[2]);
		double[] freq = {0.290763621993511, 0.202156441211073, 0.205656409776978, 0.301423527018438};
		while((str2 = brNe.readLine())!= null ){
			// Header lines are dropped, so each remaining line is scanned as a separate sequence
			// and windows never span lines.
			if(!str2.contains(">")){
				strBufferNe.append(str2+"\n");
			}
		}
		brNe.close();
		String myNe = strBufferNe.toString();
		String[] splitNe = myNe.split("\\\n");
		getLambda instance = new getLambda();
		String s = args[3];
				
		BufferedWriter bwsq;
		bwsq=new BufferedWriter(new FileWriter(args[1]+"_lambda"));
		
		try {
			for(int i=1;i<splitMatrix.length;i++){												
				double[] temp = instance.scan(splitMatrix[i],splitNe, p,freq);
				bwsq.write(temp[0]+"\t"+ temp[1]+"\n");
				// The ratio stays below 1 inside the loop, so the final 100% is printed after it.
				double ml = (i+0.0)/(splitMatrix.length+0.0);
				double pj = ml *100;
				System.out.format("\r %2d", (int)(pj));
				System.out.print("%");

			}
		} finally {
			bwsq.close();
		}
		System.out.println("\r100%");
	}
	public double[] scan(String myMatrix, String[] splitNe, double p, double[] freq){
		int nt = 0;
		double r = 0;
		double rmax = 0;
		double[] freqtemp = {0,0,0,0};
		int total = 0;
		int n = 0;
		int m = 100;
		double[] temp = new double[m+1];
		double[] hs = new double[m+1];
		double[] result = new double[2];
		ArrayList<String[]> al = new ArrayList<String[]>();
		String[] splitRows = myMatrix.split("\\\n");
		// accumulate minimum and maximum achievable log-odds scores per position
		for(int i=1;i<splitRows.length;i++){
			String[] stemp = splitRows[i].split(" ");
			freqtemp[0] = Math.log((Double.parseDouble(stemp[0])/freq[0]));
			freqtemp[1] = Math.log((Double.parseDouble(stemp[1])/freq[1]));
			freqtemp[2] = Math.log((Double.parseDouble(stemp[2])/freq[2]));
			freqtemp[3] = Math.log((Double.parseDouble(stemp[3])/freq[3]));
			Arrays.sort(freqtemp);
			r += freqtemp[0];
			rmax += freqtemp[freqtemp.length-1];
			al.add(stemp);
		}
		n = al.size();
		for(int j=0;j<=m;j++){
			// hs[j] is the score at the lower edge of bin j, for example r=-10 and rmax=10 give
			// hs[50]=0.
			hs[j] = r+(rmax-r)/m*(j+0.0);
		}
		String neTemp;		
		for(int k=0;k<splitNe.length;k++){
			neTemp = splitNe[k];
			for (int x=0;x<neTemp.length();x++){
				// nt counts non-N characters over all lines and becomes the denominator of lambda.
				if (neTemp.charAt(x)!='N')
					nt++;
			}
			for(int y=0;y<=neTemp.length()-n;y++){
				String subStr = neTemp.substring(y, y+n);
				double s=0;
				// Characters other than A, C, G and T add nothing to the score.
				for(int z=0;z<subStr.length();z++){
					String[] string = al.get(z);
					if(subStr.substring(z, z+1).equals("A"))
						s += Math.log(Double.parseDouble(string[0])/freq[0]);
					else if(subStr.substring(z, z+1).equals("C"))
						s += Math.log(Double.parseDouble(string[1])/freq[1]);
					else if(subStr.substring(z, z+1).equals("G"))
						s += Math.log(Double.parseDouble(string[2])/freq[2]);
					else if(subStr.substring(z, z+1).equals("T"))
						s += Math.log(Double.parseDouble(string[3])/freq[3]);
				}
				// histogram bin of the window score within [r, rmax]
				int xsubtemp=(int)(((s-r)/(rmax-r))*m);
				temp[xsubtemp]++;
			} 
		}
		int i;
		// walk down from the top bin until the hit count exceeds nt*p
		for(i=temp.length-1;i>0;i--){
			total += temp[i];
			if(total>(nt*p))
				break;
		}
		double rnd = hs[i];
		// For example, 30 counted windows over 1000 non-N bases give lambda 0.03.
		double lambda = total/(nt+0.0);
		result[0] = rnd;
		result[1] = lambda;
		return result;
	}
}
