/*
 * Builds comparison tables from per-fold result files, one table per pair of learning method and
 * model. For each table it walks every combination of class count, sample size, bag size and
 * entropy, reads the "[--]" summary line from each of ten numbered fold folders, and averages the
 * first field of that line. The five nested loops must keep the same order as the row labels,
 * since each row is the label followed by one averaged cell per model. One writer per table is
 * opened up front and stays open until the finally block.
 */
package EvteVia;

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

public class CreateFicheros {
    //Parammeters
    static String[] _models = { "NB", "TAN" , "KDB"};
    /**
     * The method index d picks the table group; only the last entry here goes through every bag
     * size, so changing the order changes which method gets the long row list.
     */
    static String[] _methods = { "PEM", "NPEM", "MCEM"};
    static int[] _m = { 100, 500, 1000};
    /**
     * Methods before the last use only the first three values (3, 7 and 15); the last method also
     * uses 30 and 50.
     */
    static int[] _mi = { 3, 7, 15, 30, 50};
    static int[] _class = { 2, 3};
    static double[] _entr = {0.0, 0.25, 0.5, 0.75};

    static String _path = "/Users/exampleuser/Desktop/111114/";

    public static void main(String[] args) throws IOException{

        FileWriter[] fichero = null;
        PrintWriter[] pw = null;

        try{

            // One writer per method and model pair, nine slots; slot method*3+model is reused in
            // both loops below to find the same table.
            fichero = new FileWriter[_methods.length*_models.length];
            pw = new PrintWriter[_methods.length*_models.length];

            // Cabecera
            for (int d = 0; d < _methods.length; d++) {
                for (int i = 0; i < _models.length; i++) {

                    // E.g. d=0, i=0 gives "tab_PEM_vs_NB_500.resout", whose header line is "data,
                    // NB, TAN, KDB".
                    fichero[(_methods.length * d) + i] = new FileWriter(_path + "tab_" + _methods[d] + "_vs_" + _models[i] + "_500" + ".resout");
                    pw[(_methods.length * d) + i] = new PrintWriter(fichero[(_methods.length * d) + i]);

                    pw[(_methods.length * d) + i].print("data");
                    for (int n = 0; n < _models.length; n++) {
                        pw[(_methods.length * d) + i].print(", "+_models[n]);
                    }
                    pw[(_methods.length * d) + i].println();
                
		}
            }

            String dir, dir1, dir2, nom;
            FileInputStream fstream;

            DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
            simbolo.setDecimalSeparator('.');
            // With '.' as separator and at most two decimals, 85.6789 prints as "85.68" and 85.0
            // as "85".
            DecimalFormat form = new DecimalFormat("###.##", simbolo);

            for (int d = 0; d < _methods.length; d++) {
                for (int i = 0; i < _models.length; i++) {

                    for (int c = 0; c < _class.length; c++) {
                        for (int m = 0; m < _m.length; m++) {
                            for (int o = 0; o < _mi.length; o++) {
                            // o<=2 limits earlier methods to bag sizes 3, 7 and 15.
                            if(d>=_methods.length-1 || o<=2){ // Solo el ultimo metodo usa todos los mi
                                for (int p = 0; p < _entr.length; p++) {

                                    // E.g. NB, 100 and 2 classes with PEM, bag size 3 and entropy
                                    // 0.0 give dir "NB_100_2" and dir1 "_PEM_3_0.0", the row label
                                    // "NB_100_2_PEM_3_0.0".
                                    dir = _models[i] + "_" + _m[m] + "_" + _class[c];
                                    dir1 = "_" + _methods[d] + "_" + _mi[o]+ "_" + _entr[p];

                                    pw[(_methods.length * d) + i].print(dir+dir1);

                                    for (int n = 0; n < _models.length; n++) {


                                            // Each column swaps in model n, e.g. "TAN_PEM_3_0.0",
                                            // while the row's folder name dir stays fixed.
                                            dir2 = _models[n] + dir1;

                                            String[] split;
                                            // This holds one slot per numbered folder 0 to 9. A
                                            // missing file, or one with no "[--]" line, leaves NaN
                                            // in its slot, so mean() skips it.
                                            double[] val= new double[10];

                                            for (int l = 0; l < 10; l++) {

                                                // E.g. l=0 gives path +
                                                // "NB_100_2/0/TAN_PEM_3_0.0/NB_100_2_0_TAN_PEM_3_0.0.resout".
                                                nom = _path + dir + "/" + l + "/" + dir2 + "/" + dir + "_" + l +"_" + dir2 + ".resout";

                                                File results = new File(nom);
                                                if (results.exists()) {
                                                    // Set before reading so a file that exists but has
                                                    // no "[--]" line still counts as missing.
                                                    val[l]=Double.NaN;
                                                    fstream = new FileInputStream(nom);
                                                    // Get the object of DataInputStream
                                                    DataInputStream in = new DataInputStream(fstream);
                                                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                                    String strLine;
                                                    while ((strLine = br.readLine()) != null) {
                                                        // The "[--]" line is the summary written by
                                                        // MILlpSeveralMethods; its first "|" field is the
                                                        // mean accuracy. If several such lines exist, the
                                                        // last one wins.
                                                        if(strLine.startsWith("[--]")){
                                                            strLine=strLine.substring(4);
                                                            split=strLine.split("\\|");                              
                                                            val[l]=Double.parseDouble(split[0]);
                                                        }
                                                    }
                                                    //Close the input stream
                                                    in.close();
                                                }else{
                                                    val[l]=Double.NaN;
                                                }
                                            }

                                            // Averages only the folds that produced a value, so a
                                            // cell can rest on fewer than ten folds.
                                            double me=mean(val);
                                            if(!Double.isNaN(me)){
                                                pw[(_methods.length*d)+i].print(", "+form.format(me));
                                            }else{
                                                // No fold had a value: the cell is left empty so the
                                                // column count of the row still matches the header.
                                                System.out.println("Problema en: "+dir+"_"+dir2);
                                                pw[(_methods.length*d)+i].print(", ");
                                            }
                                    }
                                    pw[(_methods.length*d)+i].println();
                                }
                            }
                            }
                        }
                    }
                }
            }

        }catch(Exception e){
            // Any exception stops all remaining rows and tables; lines already printed stay in the
            // files, which the finally block then closes.
            System.out.println(e);
        }finally{
          // Cierra los fichero.
            try{
                if( null != fichero && null != fichero[0] ) {
                    for (int d = 0; d < _models.length; d++) {
                        for (int i = 0; i < _models.length; i++) {
                            fichero[(_methods.length * d) + i].close();
                        }
                    }
                }
            }catch (Exception e2){
            System.out.println(e2);
            }
        }
    }

    /**
     * Ignores NaN entries and divides by how many values remain, e.g. {80, NaN, 90} gives 85. If
     * every entry is NaN, j is 0 and 0.0/0 returns NaN, which the caller treats as an empty cell.
     */
    private static double mean(double[] r){
        double res=0;
        int j=0;
        for (int i=0; i<r.length; i++){
            if(!Double.isNaN(r[i])){
                j++;
                res+=r[i];
            }
        }
        return res/j;
    }


}
