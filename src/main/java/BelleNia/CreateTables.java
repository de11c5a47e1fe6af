/*
 * Builds LaTeX tables of mean accuracy from experiment result files. main opens six .tex files,
 * one per class cardinality and generator model, and writes each header. It then walks every mix
 * of bag size, entropy and learning method, reads ten runs' summary lines for each cell and prints
 * their mean. Last, it closes each table with a caption and label. The private helpers average
 * only non-negative values, so -1 marks a run whose file is absent or has no summary line.
 */
package BelleNia;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CreateTables {

	/**
	 * These arrays set both the directory and file names that are read and the row and column
	 * order of every table. The header text hard-codes three m values and three models per m, so
	 * changing these counts also means changing the header and the multirow spans.
	 */
	static String[] _models= {"NB","TAN","KDB"};
	static String[] _methods={"PEM","NPEM","MCEM"};
	static int[] _card={2,3};
	static int[] _m={100,1000,5000};
	static int[] _mi={3,7,15,30,50};
	static double[] _entr={0.00,0.25,0.50,0.75};
	static String _path="/Users/user/Desktop/110702/";
	
	
	public static void main(String[] args) throws IOException {
		
		FileWriter[] fichero = new FileWriter[6];
	    PrintWriter[] pw = new PrintWriter[6];
	    
	    try{
	    	//IMPRIMIMOS LA CABECERA EN LA TABLA
		    for(int i=0;i<_card.length;i++)
		      for(int j=0;j<_models.length;j++){
		    	  // The writer slot is _models.length*i+j. For example, cardinality 3 (i=1) with
		    	  // KDB (j=2) gives slot 5 and the file table_3_KDB.tex. Every later write to a
		    	  // table uses the same formula.
		    	  fichero[_models.length*i+j] = new FileWriter (_path+"table_"+_card[i]+"_"+_models[j]+".tex");
			      pw[_models.length*i+j] = new PrintWriter(fichero[_models.length*i+j]);
			      pw[_models.length*i+j].println("\\begin{table}[!hbt]");
			      pw[_models.length*i+j].println("\\begin{center}");
			      pw[_models.length*i+j].println("\\begin{tabular}{| c | c | c | c | c | c | c | c | c | c | c |}");
			      pw[_models.length*i+j].println("\\hline");
			      pw[_models.length*i+j].println("\\multirow{2}{*}{$m_i$} & \\multirow{2}{*}{Entr.} & \\multicolumn{3}{c|}{100} & \\multicolumn{3}{c|}{1000} & \\multicolumn{3}{c|}{5000} \\\\");
			      pw[_models.length*i+j].println("\\cline{3-11}");
			      pw[_models.length*i+j].println(" & & NB & TAN & 2DB & NB & TAN & 2DB & NB & TAN & 2DB \\\\");
			      pw[_models.length*i+j].println("\\hline");
		      }
	    
	    
	    DecimalFormatSymbols simbolo = new DecimalFormatSymbols ();
	    simbolo.setDecimalSeparator(',');	    
		// Uses a comma as the decimal separator and at most two fraction digits, so entropy 0.25
		// prints as 0,25, 0.50 as 0,5 and 0.00 as 0.
		DecimalFormat form = new DecimalFormat("###.##",simbolo);
		for(int k=0;k<_card.length;k++)
		  for(int i=0;i<_models.length;i++){
		  	for(int o=0;o<_mi.length;o++){
		  		// Each bag size spans 12 rows: four entropies times three methods. cell1 and cell2
		  		// are blanked after their first print, so each multirow label appears only on the
		  		// first row of its group.
		  		String cell1="\\multirow{12}{*}{"+_mi[o]+"}";
		  		for(int p=0;p<_entr.length;p++){
		  			System.out.println("linea_"+_card[k]+"_"+_models[i]+"_"+_mi[o]+"_"+_entr[p]);
		  			// A partial rule under columns 2 to 11 separates entropy groups. It is skipped
		  			// before the first group because the header's hline already sits there.
		  			if(p>0) pw[_models.length*k+i].println("\\cline{2-11}");
		  			String cell2="\\multirow{3}{*}{"+form.format(_entr[p])+"}";
		  			for(int n=0;n<_methods.length;n++){
		  				pw[_models.length*k+i].print(cell1+" & "+cell2);
		  				cell1="";
		  				cell2="";
		  				// Bag sizes above 15 are filled only for MCEM (n==2). The other methods
		  				// get a row of nine dashes, matching the nine data columns.
		  				if(_mi[o]<=15 || n==2){
		  				for(int j=0;j<_m.length;j++)
		  					for(int m=0;m<_models.length;m++){
		  						double[] res=new double [10];
		  						double[] std=new double [10];
		  						for(int l=0;l<10;l++){
		  							String dir=_path+_models[i]+"_"+_m[j]+"_"+_card[k]+"/"+l+"/"+
		  								_models[m]+"_"+_methods[n]+"_"+_mi[o]+"_"+_entr[p]+"/";
		  							String nom=_models[i]+"_"+_m[j]+"_"+_card[k]+"_"+l+"_"+_models[m]+"_"+
		  								_methods[n]+"_"+_mi[o]+"_"+_entr[p]+".resout";
		  							File results = new File(dir+nom);
		  							if(results.exists()){
		  								// Stays -1 (missing) unless a summary line is found.
		  								res[l]=-1;
		  								std[l]=-1;
		  								FileInputStream fstream = new FileInputStream(dir+nom);
		  								DataInputStream in = new DataInputStream(fstream);
	    							 	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    							 	String strLine;
	    							 	while ((strLine = br.readLine()) != null)   {
	    							 		// Only the summary line starting with "[--]" is used;
	    							 		// its first two fields are mean accuracy and its
	    							 		// deviation.
	    							 		if(!strLine.startsWith("[--]"))
	    							 			continue;
	    							 		// Drops the four-character tag, leaving
	    							 		// "mean|deviation|..." as MILlpSeveralMethods writes
	    							 		// it, so split[0] is the mean accuracy. If a file
	    							 		// holds several summary lines, the last one wins.
	    							 		strLine=strLine.substring(4);
	    							 		String[] split = strLine.split("\\|");
		    								res[l]=Double.parseDouble(split[0]);
		    								std[l]=Double.parseDouble(split[1]);
	    							 	}
		    							in.close();	    							 	
		  							}else{
		  								System.out.println("Atencion: NO EXISTE "+dir+nom);
		  								res[l]=-1;
		  								std[l]=-1;
		  							}
		  						}
		  						double me=mean(res);
		  						double sd=stddev(res);
		    					// The mean is NaN only when all ten runs are -1 (0/0), and that
		    					// cell is printed as a dash.
		    					if(!Double.isNaN(me))
		    							pw[_models.length*k+i].print(" & $"+form.format(me)+"$");
		    					else pw[_models.length*k+i].print(" & --");
		    				}	
		  				pw[_models.length*k+i].println(" \\\\");
		  				}
		  				else
		  					pw[_models.length*k+i].println(" & -- & -- & -- & -- & -- & -- & -- & -- & -- \\\\");
		  			}
		  		}
		  		pw[_models.length*k+i].println("\\hline");
		  	}
		  }
		
	    
	    
	    //COMPLETAMOS LA TABLA
	    for(int i=0;i<_card.length;i++)
	      for(int j=0;j<_models.length;j++){
	    	  pw[_models.length*i+j].println("\\end{tabular}"); 
	    	  pw[_models.length*i+j].println("\\end{center}");
	    	  pw[_models.length*i+j].println("\\caption{"); 
	    	  // The label follows the form tabC<cardinality>E<model>, for example tabC2ENB.
	    	  pw[_models.length*i+j].println("\\label{tabC"+_card[i]+"E"+_models[j]+"}"); 
	    	  pw[_models.length*i+j].println("Table with mean results for Class Cardinality="+_card[i]+
	    			  " and generator model "+_models[j]+". ");
	    	  pw[_models.length*i+j].println("}");
	    	  pw[_models.length*i+j].println("\\end{table}");
	      }
	    }
	    catch (Exception e) {
	    	System.out.println(e);
	    }
	    finally {
	    	try {
	    		// Closing is skipped when the first writer was never created; otherwise every slot
	    		// is closed through its FileWriter.
	    		if (null != fichero && null != fichero[0])
	    			for(int i=0;i<_card.length;i++)
	    			      for(int j=0;j<_models.length;j++)
	    			    	  fichero[_models.length*i+j].close();
	    		} catch (Exception e2) {
				System.out.println(e2);
			}
	    	}		      		      	    	
	}	
	
	
	
    /**
     * Averages only the non-negative entries, so {80, -1, 90} gives 85. With no such entries it
     * returns 0/0, which is NaN.
     */
    private static double mean(double[] r) {
    	double res=0;
    	int count=0;
    	for(int i=0;i<r.length;i++)
    		if(r[i]>=0){
    			res+=r[i];
    			count++;
    		}
    	return res/count;
    }

    /**
     * Computes the population deviation of the non-negative entries around their own mean,
     * dividing by their count. For example, {80, -1, 90} gives 5.
     */
    private static double stddev(double[] r) {
    	double mean=mean(r);
    	double res=0;
    	int count=0;
    	for(int i=0;i<r.length;i++)
    		if(r[i]>=0){
    			res+=(r[i]-mean)*(r[i]-mean);
    			count++;
    		}
    	return  Math.sqrt(res/count);
    }

    /**
     * Returns the root mean square of all entries, negatives included, dividing by the full
     * length.
     */
    private static double meanStddev(double[] r) {
    	double res=0;
    	for(int i=0;i<r.length;i++)
    		res+=Math.pow(r[i],2);
    	return  Math.sqrt(res/r.length);
    }

}
