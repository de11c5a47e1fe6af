/*
 * Reads and writes Bayesian networks as BIFXML 0.3 documents, one NETWORK element per ICBNet.
 * Loading parses the file into a DOM tree and splits each NETWORK's children into VARIABLE,
 * DEFINITION and NAME nodes. processAttributes turns the VARIABLE nodes into categorical
 * attributes plus a parallel name list, and processCPD then uses that name list to resolve
 * DEFINITION nodes into parent links and probability tables; it must therefore run second. The
 * parsed structure and tables are handed to custom DAG and parameter learners, which build the
 * network. Saving walks each model's attributes, parent list and CPD to build a DOM tree and
 * serializes it as indented US-ASCII XML, to a file or, through print, to a string.
 */
package selnevo.parsers;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xerces.internal.parsers.DOMParser;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.distributions.ICBNet;
import selnevo.estimation.bnetparams.ICBNetCustomParamLearner;
import selnevo.estimation.dag.ICCustomDAGLearner;
import selnevo.exceptions.ICException;
import selnevo.exceptions.ICParameterException;
import selnevo.exceptions.ICParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This is a Class for saving and reading ICBNet objects to and from a .xbif file. The version implemented is BIFXML 0.3 DTD
 * </p>
 * <p>
 * Note that this class has no constructor. All the methods are static
 * </p>
 *
 */
public class ICBIFXMLParser {

    //--------------------------------
    //    Constants
    //--------------------------------
    private static final String BIF = "BIF";
    private static final String VERSION = "VERSION";
    private static final String VER = "0.3";
    private static final String NET = "NETWORK";
    private static final String NAME = "NAME";
    private static final String VAR = "VARIABLE";
    private static final String TYPE = "TYPE";
    /**
     * Despite its name, this holds the TYPE value "nature"; write always emits it and
     * processAttributes rejects any VARIABLE whose TYPE differs.
     */
    private static final String CATEGORICAL = "nature";
    private static final String OUT = "OUTCOME";
    private static final String CPD = "DEFINITION";
    private static final String FOR = "FOR";
    private static final String GIVEN = "GIVEN";
    private static final String TABLE = "TABLE";

    //--------------------------------
    //    Methods for loading
    //--------------------------------
    /**
     * This is a static method for loading ICBNet objects from a bif file.
     *
     * @param path String object containing the file path.
     * @return However, each XBIF file may save more than one BNet
     * @throws selnevo.exceptions.ICParserException
     */
    public static ArrayList<ICBNet> loadFile(String path) throws ICParserException {
        // Receives one ICBNet per NETWORK element, in document order.
        ArrayList<ICBNet> models = new ArrayList<ICBNet>();
        Document bif = null;
        try {
            DOMParser parser = new DOMParser();
            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(path);
            bif = parser.getDocument();
        } catch (Exception e) {
            // Any failure while reading or parsing, including a missing file, is reported as an
            // ICParserException naming the path.
            throw new ICParserException("Problems reading the XML file " + path);
        }

        if (bif.getDocumentElement().getNodeName().compareTo(ICBIFXMLParser.BIF) != 0) {
            throw new ICParserException("This file does not contain a BIF element");
        }
        // getAttribute returns an empty string when VERSION is absent, so a missing version is
        // rejected as well as any value other than exactly "0.3".
        if (bif.getDocumentElement().getAttribute(ICBIFXMLParser.VERSION).compareTo(ICBIFXMLParser.VER) != 0) {
            throw new ICParserException("Only BIFXML version " + ICBIFXMLParser.VER + " supported so far");
        }
        // getElementsByTagName matches NETWORK elements at any depth below the root, not only
        // direct children.
        NodeList networks = bif.getElementsByTagName(ICBIFXMLParser.NET);
        for (int n = 0; n < networks.getLength(); n++) {
            // Kept when the NETWORK has no NAME child.
            String netName = "no_name";
            Node net = networks.item(n);
            NodeList elements = net.getChildNodes();
            ArrayList<Node> attribute = new ArrayList<Node>();
            ArrayList<Node> cpd = new ArrayList<Node>();
            // Only direct children are examined; whitespace text nodes, comments and other
            // elements match none of the names and are skipped.
            for (int e = 0; e < elements.getLength(); e++) {
                Node element = elements.item(e);
                if (element.getNodeName().compareTo(ICBIFXMLParser.VAR) == 0) {
                    attribute.add(element);
                } else if (element.getNodeName().compareTo(ICBIFXMLParser.CPD) == 0) {
                    cpd.add(element);
                } else if (element.getNodeName().compareTo(ICBIFXMLParser.NAME) == 0) {
                    // The NAME's first child is taken as its text, and a later NAME child
                    // overwrites an earlier one.
                    netName = element.getFirstChild().getNodeValue();
                }
            }
            ArrayList<ICAttribute> attList = null;
            ArrayList<String> attNameList = null;
            try {
                // The two returned lists are parallel: position i of the name list names attribute
                // i, which is how processCPD turns FOR and GIVEN text into attribute indexes.
                Object[] processedAtt = processAttributes(attribute);
                attList = (ArrayList<ICAttribute>) processedAtt[0];
                attNameList = (ArrayList<String>) processedAtt[1];
            } catch (ICParameterException e) {
                throw new ICParserException("Problems parsing " + ICBIFXMLParser.VAR + " nodes");
            }
            int[][] linkList = (int[][]) null;
            double[][][] params = (double[][][]) null;
            try {
                // Returns the parent-to-child pairs as linkList and the tables as params, indexed
                // [attribute][parent configuration][child value].
                Object[] processedCpd = processCPD(cpd, attList, attNameList);
                linkList = (int[][]) processedCpd[0];
                params = (double[][][]) processedCpd[1];
            } catch (ICException e) {
                throw new ICParserException("Problems parsing " + ICBIFXMLParser.CPD + " nodes");
            }
            // The network is built through the learner interface: estimateFromData gets an ICData
            // carrying only the attribute list, with a null data matrix, while the structure and
            // probabilities come from the learners holding the parsed linkList and params.
            ICCustomDAGLearner dagLearner = new ICCustomDAGLearner(linkList);
            ICBNetCustomParamLearner paramLearner = new ICBNetCustomParamLearner(params);
            ICBNet model = new ICBNet(dagLearner, paramLearner);
            try {
                model.estimateFromData(new ICData((double[][]) null, attList, null));
            } catch (ICParameterException e) {
                throw new ICParserException("Problems building the ICBNet object");
            }
            // The name is set only after estimation succeeds, and the model is added only then.
            model.setName(netName);
            models.add(model);

        }
        return models;
    }

    //--------------------------------
    //    Methods for saving
    //--------------------------------
    public static void saveFile(ICBNet[] models, String path) throws IOException {
        // Opens, or truncates, the file at path; write then fills it with all the models.
        FileOutputStream out = new FileOutputStream(path);
        write(models, out);
        out.close();
    }

    private static void write(ICBNet[] models, OutputStream out) throws IOException {
        Document bif = new DocumentImpl();
        Element root = bif.createElement(ICBIFXMLParser.BIF);
        root.setAttribute(ICBIFXMLParser.VERSION, ICBIFXMLParser.VER);
        for (int m = 0; m < models.length; m++) {
            ICBNet model = models[m];
            // The attribute list, CPD array and parent list are all indexed by the same attribute
            // position.
            ArrayList<ICAttribute> attributes = model.getAttList();
            double[][][] cpd = model.getCPD();
            int[][] parentList = model.getParentList();
            Element net = bif.createElement("NETWORK");
            Element netname = bif.createElement("NAME");
            Node netnamevalue = bif.createTextNode(model.getName());
            netname.appendChild(netnamevalue);
            net.appendChild(netname);
            root.appendChild(net);
            // VARIABLE and DEFINITION elements are gathered separately so that, inside the
            // NETWORK, every variable is written before every definition, each group under its own
            // XML comment.
            ArrayList<Element> attributeList = new ArrayList<Element>();
            ArrayList<Element> cpdList = new ArrayList<Element>();
            for (int attIndex = 0; attIndex < attributes.size(); attIndex++) {
                Element att = bif.createElement(ICBIFXMLParser.VAR);
                att.setAttribute(ICBIFXMLParser.TYPE, ICBIFXMLParser.CATEGORICAL);
                ICAttribute attribute = attributes.get(attIndex);
                Element name = bif.createElement(ICBIFXMLParser.NAME);
                Node nameValue = bif.createTextNode(attribute.getName());
                name.appendChild(nameValue);
                att.appendChild(name);
                // Outcomes are written in value-index order, which on reload becomes the column
                // order of each TABLE row.
                ArrayList<String> values = attribute.getValues();
                for (int v = 0; v < values.size(); v++) {
                    Element value = bif.createElement(ICBIFXMLParser.OUT);
                    Node valueValue = bif.createTextNode(values.get(v));
                    value.appendChild(valueValue);
                    att.appendChild(value);
                }
                Element def = bif.createElement(ICBIFXMLParser.CPD);
                Element attName = bif.createElement(ICBIFXMLParser.FOR);
                Node attNameValue = bif.createTextNode(attribute.getName());
                attName.appendChild(attNameValue);
                def.appendChild(attName);
                // A null entry means the attribute has no parents, so no GIVEN element is written;
                // otherwise the GIVEN order follows parentList and fixes how TABLE rows are read
                // back.
                int[] parents = parentList[attIndex];
                String cpdValue = "";
                if (parents != null) {
                    for (int p = 0; p < parents.length; p++) {
                        Element parent = bif.createElement(ICBIFXMLParser.GIVEN);
                        Node parentName = bif.createTextNode(attributes.get(parents[p]).getName());
                        parent.appendChild(parentName);
                        def.appendChild(parent);
                    }
                }

                // Flattens the table row by row: for each parent configuration, all child values.
                // With 2 configurations and 3 values the TABLE holds six numbers, p0v0 p0v1 p0v2
                // p1v0 p1v1 p1v2, each followed by a space; the trailing space is ignored by the
                // tokenizer on load.
                for (int p = 0; p < cpd[attIndex].length; p++) {
                    for (int v = 0; v < cpd[attIndex][p].length; v++) {
                        cpdValue += cpd[attIndex][p][v] + " ";
                    }
                }
                Element table = bif.createElement(ICBIFXMLParser.TABLE);
                Node tableValue = bif.createTextNode(cpdValue);
                table.appendChild(tableValue);
                def.appendChild(table);
                attributeList.add(att);
                cpdList.add(def);
            }
            Node comment = bif.createComment("Variables");
            net.appendChild(comment);
            for (int attIndex = 0; attIndex < attributeList.size(); attIndex++) {
                net.appendChild(attributeList.get(attIndex));
            }
            comment = bif.createComment("Conditional probability distributions");
            net.appendChild(comment);
            for (int attIndex = 0; attIndex < attributeList.size(); attIndex++) {
                net.appendChild(cpdList.get(attIndex));
            }
        }
        // The root is attached only after every NETWORK has been built under it.
        bif.appendChild(root);
        // Writes XML in US-ASCII with indenting on, one space per level.
        OutputFormat format = new OutputFormat("XML", "US-ASCII", true);
        format.setIndent(1);
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer(out, format);
        serializer.asDOMSerializer();
        // Only the document element is passed to the serializer.
        serializer.serialize(bif.getDocumentElement());
    }

    //--------------------------------
    //    Private methods
    //--------------------------------
    private static Object[] processCPD(ArrayList<Node> nodes, ArrayList<ICAttribute> attList, ArrayList<String> attNameList) throws ICException {
        Object[] result = new Object[2];
        ArrayList<int[]> links = new ArrayList<int[]>();
        // Both arrays are indexed by attribute position in attList, not by the order of the
        // DEFINITION nodes.
        double[][][] parameters = new double[attList.size()][][];
        int[][] parentList = new int[attList.size()][];
        // Requires exactly as many DEFINITION nodes as VARIABLE nodes.
        if (nodes.size() != attList.size()) {
            throw new ICParameterException("The number of variables and the number of CPD definitions are different!!!");
        }
        for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++) {
            Node att = nodes.get(nodeIndex);
            NodeList elements = att.getChildNodes();
            // Stays -1 when there is no FOR child, and indexOf also gives -1 for a name that
            // matches no variable.
            int attIndex = -1;
            ArrayList<Integer> parentIndexes = new ArrayList<Integer>();
            ArrayList<Double> cpds = new ArrayList<Double>();
            for (int e = 0; e < elements.getLength(); e++) {
                Node element = elements.item(e);
                if (element.getNodeName().compareTo(ICBIFXMLParser.FOR) == 0) {
                    attIndex = attNameList.indexOf(element.getFirstChild().getNodeValue());
                } else if (element.getNodeName().compareTo(ICBIFXMLParser.GIVEN) == 0) {
                    parentIndexes.add(Integer.valueOf(attNameList.indexOf(element.getFirstChild().getNodeValue())));
                } else if (element.getNodeName().compareTo(ICBIFXMLParser.TABLE) == 0) {
                    // Tokens are split on spaces only; each is parsed as a double and appended in
                    // order.
                    StringTokenizer probs = new StringTokenizer(element.getFirstChild().getNodeValue(), " ");
                    while (probs.hasMoreElements()) {
                        cpds.add(Double.valueOf(Double.parseDouble(probs.nextToken())));
                    }
                }
            }
            // Rejects a definition whose FOR is missing or unknown, or whose TABLE is missing or
            // empty.
            if (attIndex < 0 || cpds.size() <= 0) {
                throw new ICParameterException("One or more DEFINITION nodes are not correct!!");
            }
            parentList[attIndex] = new int[parentIndexes.size()];
            // Row count is the product of the parent cardinalities: parents with 2 and 3 values
            // give 6 rows, and no parents leave a single row.
            int numParentValues = 1;
            for (int p = 0; p < parentIndexes.size(); p++) {
                parentList[attIndex][p] = parentIndexes.get(p);
                int[] link = new int[2];
                link[0] = parentList[attIndex][p];
                // Each link is stored as {parent index, child index}.
                link[1] = attIndex;
                links.add(link);
                numParentValues *= attList.get(parentList[attIndex][p]).getAttCardinality();
            }
            // One row per parent configuration, one column per child value.
            parameters[attIndex] = new double[numParentValues][attList.get(attIndex).getAttCardinality()];
            for (int pval = 0; pval < numParentValues; pval++) {
                for (int v = 0; v < parameters[attIndex][pval].length; v++) {
                    // The flat position is row times child cardinality plus column; for a child
                    // with 2 values, row 1 column 0 reads the third number in TABLE.
                    parameters[attIndex][pval][v] = cpds.get(pval * attList.get(attIndex).getAttCardinality() + v).doubleValue();
                }
            }
        }
        // Links keep the order in which they were found: DEFINITION order, then GIVEN order within
        // each definition.
        int[][] linkList = new int[links.size()][];
        for (int l = 0; l < links.size(); l++) {
            linkList[l] = links.get(l);
        }
        result[0] = linkList;
        result[1] = parameters;
        return result;
    }

    /**
     *
     * @param nodes
     * @return An object[], so that the first position contains the attributes and the second the names
     */
    private static Object[] processAttributes(ArrayList<Node> nodes) throws ICParameterException {
        // Parallel to attributes; also used to detect repeated names.
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<ICAttribute> attributes = new ArrayList<ICAttribute>();
        for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++) {
            Element att = (Element) nodes.get(nodeIndex);
            // TYPE must be exactly "nature"; an absent TYPE reads as an empty string and is
            // rejected.
            if (att.getAttribute(ICBIFXMLParser.TYPE).compareTo(ICBIFXMLParser.CATEGORICAL) != 0) {
                throw new ICParameterException(	"Only \"" + ICBIFXMLParser.CATEGORICAL + "\" type variables are supported");
            }
            NodeList elements = att.getChildNodes();

            String name = null;
            ArrayList<String> values = new ArrayList<String>();
            for (int e = 0; e < elements.getLength(); e++) {
                Node element = elements.item(e);
                if (element.getNodeName().compareTo(ICBIFXMLParser.NAME) == 0) {
                    // A later NAME child overwrites an earlier one.
                    name = element.getFirstChild().getNodeValue();
                } else if (element.getNodeName().compareTo(ICBIFXMLParser.OUT) == 0) {
                    values.add(element.getFirstChild().getNodeValue());
                }
            }
            // A variable needs a name and at least one OUTCOME, and names must be unique because
            // processCPD resolves names with indexOf, which would always return the first match.
            if (name == null || values.size() == 0) {
                throw new ICParameterException("One or more " + ICBIFXMLParser.VAR + " nodes are not correct!!");
            } else if (names.contains(name)) {
                throw new ICParameterException("There are two or more " + ICBIFXMLParser.VAR + " nodes with the same name!!");
            }
            // Outcome order in the document becomes the value order of the categorical attribute.
            attributes.add(new ICAttribute(name, ICAttribute.ICAttType.categorical, values));
            names.add(name);
        }
        Object[] result = new Object[2];
        result[0] = attributes;
        result[1] = names;
        return result;
    }

    /**
     * Serializes one model into an in-memory buffer and returns it as a String decoded with the
     * platform default charset; an IOException is printed and whatever was written so far is
     * returned.
     */
    public static String print(ICBNet model) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(new ICBNet[]{model}, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

}
