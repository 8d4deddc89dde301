/*
 * Turns each summary element of a SAX-parsed document into a SummaryRecord, reading every count
 * from its attributes in startElement and appending the record to summaries. For each attribute an
 * empty string maps to 0 and any other value must parse as an int; many attributes are only parsed
 * or read and never reach the record. An exception while reading one element is caught and
 * printed, so that element is skipped and the parse continues. Nothing clears the lists between
 * parses, so a fresh instance per document keeps results apart.
 */
package app.parse;

import model.SummaryRecord;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SummaryXmlHandler extends DefaultHandler {
	/**
	 * Filled in document order, and only with records whose attributes were all read without an
	 * exception.
	 */
	public ArrayList<SummaryRecord> summaries = new ArrayList<SummaryRecord>();
	/**
	 * Points at the record of the latest summary element, even one that failed part way and was
	 * not added to summaries.
	 */
	public SummaryRecord currentSummary;
	public String text="";
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Every chunk the parser reports, including whitespace between tags, is appended for the
		// whole parse and never cleared, so each call copies the growing string.
		text=text+new String(ch, start, length);
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The try covers the whole element, so one bad attribute drops that entire record instead
		// of ending the parse.
		try {
			// Matching ignores case, so summary, SUMMARY and Summary all produce records; every
			// other element passes through untouched.
			if (localName.equalsIgnoreCase("summary")) {
				currentSummary = new SummaryRecord();
				// Unlike most attributes below, SENCNT has no empty-string fallback: an empty or
				// missing value throws NumberFormatException and the record is dropped.
				currentSummary.setSentenceCount(Integer.parseInt(attributes.getValue("SENCNT")));
				// Some values are only parsed (and so validated) but not stored; date attributes are read but unused.
				Integer.parseInt(attributes.getValue("PSGCNT"));
				attributes.getValue("CURRDATE");
				// getValue returns null for an absent attribute, and equalsIgnoreCase on null
				// throws NullPointerException, so each attribute tested this way must be present
				// even if empty. Example: TEST="" stores 0, TEST="7" stores 7, TEST="x" throws and
				// drops the record.
				if (attributes.getValue("TEST").equalsIgnoreCase("")) {
					currentSummary.setTest(0);
				} else {
					currentSummary.setTest(Integer.parseInt(attributes.getValue("TEST")));
				}
				if (attributes.getValue("TESTCNT").equalsIgnoreCase("")) {
					currentSummary.setTestCount(0);
				} else {
					currentSummary.setTestCount(Integer.parseInt(attributes.getValue("TESTCNT")));
				}
				if (attributes.getValue("TESTCCNT").equalsIgnoreCase("")) {
					currentSummary.setTestCorrectCount(0);
				} else {
					currentSummary.setTestCorrectCount(Integer.parseInt(attributes.getValue("TESTCCNT")));
				}
				// TEST is the only group whose study count is kept in the record.
				if (attributes.getValue("TESTSTUDYCNT").equalsIgnoreCase("")) {
					currentSummary.setTestStudyCount(0);
				} else {
					currentSummary.setTestStudyCount(Integer.parseInt(attributes.getValue("TESTSTUDYCNT")));
				}
				attributes.getValue("TESTDATE");
				// The DIC, SP, REC, RBC, SPDRC, SPDLC, INTERPRET and WRTSPK groups only need to be
				// present and either empty or an int; their values are discarded.
				if (!attributes.getValue("DIC").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("DIC"));
				}
				if (!attributes.getValue("DICCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("DICCCNT"));
				}
				if (!attributes.getValue("DICSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("DICSTUDYCNT"));
				}
				attributes.getValue("DICDATE");
				if (!attributes.getValue("SP").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SP"));
				}
				if (!attributes.getValue("SPCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPCNT"));
				}
				if (!attributes.getValue("SPCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPCCNT"));
				}
				if (!attributes.getValue("SPSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPSTUDYCNT"));
				}
				attributes.getValue("SPDATE");
				// Of the SIGHTTRAN group only the main value and SIGHTTRANCCNT are stored;
				// SIGHTTRANCNT and SIGHTTRANSTUDYCNT are checked and dropped.
				if (attributes.getValue("SIGHTTRAN").equalsIgnoreCase("")) {
					currentSummary.setSightTran(0);
				} else {
					currentSummary.setSightTran(Integer.parseInt(attributes.getValue("SIGHTTRAN")));
				}
				if (!attributes.getValue("SIGHTTRANCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SIGHTTRANCNT"));
				}
				if (attributes.getValue("SIGHTTRANCCNT").equalsIgnoreCase("")) {
					currentSummary.setSightTranCorrectCount(0);
				} else {
					currentSummary.setSightTranCorrectCount(Integer.parseInt(attributes.getValue("SIGHTTRANCCNT")));
				}
				if (!attributes.getValue("SIGHTTRANSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SIGHTTRANSTUDYCNT"));
				}
				attributes.getValue("SIGHTTRANDATE");
				// TRAN and the three COM groups each store a value and a correct count but no
				// total count, and check their study counts without keeping them.
				if (attributes.getValue("TRAN").equalsIgnoreCase("")) {
					currentSummary.setTran(0);
				} else {
					currentSummary.setTran(Integer.parseInt(attributes.getValue("TRAN")));
				}
				if (attributes.getValue("TRANCCNT").equalsIgnoreCase("")) {
					currentSummary.setTranCorrectCount(0);
				} else {
					currentSummary.setTranCorrectCount(Integer.parseInt(attributes.getValue("TRANCCNT")));
				}
				if (!attributes.getValue("TRANSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("TRANSTUDYCNT"));
				}
				attributes.getValue("TRANDATE");
				if (attributes.getValue("COML").equalsIgnoreCase("")) {
					currentSummary.setComL(0);
				} else {
					currentSummary.setComL(Integer.parseInt(attributes.getValue("COML")));
				}
				if (attributes.getValue("COMLCCNT").equalsIgnoreCase("")) {
					currentSummary.setComLCorrectCount(0);
				} else {
					currentSummary.setComLCorrectCount(Integer.parseInt(attributes.getValue("COMLCCNT")));
				}
				if (!attributes.getValue("COMLSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("COMLSTUDYCNT"));
				}
				attributes.getValue("COMLDATE");
				if (attributes.getValue("COMM").equalsIgnoreCase("")) {
					currentSummary.setComM(0);
				} else {
					currentSummary.setComM(Integer.parseInt(attributes.getValue("COMM")));
				}
				if (attributes.getValue("COMMCCNT").equalsIgnoreCase("")) {
					currentSummary.setComMCorrectCount(0);
				} else {
					currentSummary.setComMCorrectCount(Integer.parseInt(attributes.getValue("COMMCCNT")));
				}
				if (!attributes.getValue("COMMSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("COMMSTUDYCNT"));
				}
				attributes.getValue("COMMDATE");
				if (attributes.getValue("COMH").equalsIgnoreCase("")) {
					currentSummary.setComH(0);
				} else {
					currentSummary.setComH(Integer.parseInt(attributes.getValue("COMH")));
				}
				if (attributes.getValue("COMHCCNT").equalsIgnoreCase("")) {
					currentSummary.setComHCorrectCount(0);
				} else {
					currentSummary.setComHCorrectCount(Integer.parseInt(attributes.getValue("COMHCCNT")));
				}
				if (!attributes.getValue("COMHSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("COMHSTUDYCNT"));
				}
				attributes.getValue("COMHDATE");
				if (!attributes.getValue("REC").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("REC"));
				}
				if (!attributes.getValue("RECCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RECCCNT"));
				}
				if (!attributes.getValue("RECSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RECSTUDYCNT"));
				}
				attributes.getValue("RECDATE");
				if (!attributes.getValue("RBC").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RBC"));
				}
				if (!attributes.getValue("RBCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RBCCNT"));
				}
				if (!attributes.getValue("RBCCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RBCCCNT"));
				}
				if (!attributes.getValue("RBCSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("RBCSTUDYCNT"));
				}
				attributes.getValue("RBCDATE");
				if (!attributes.getValue("SPDRC").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPDRC"));
				}
				if (!attributes.getValue("SPDRCCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPDRCCCNT"));
				}
				attributes.getValue("SPDRCDATE");
				if (!attributes.getValue("SPDLC").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPDLC"));
				}
				if (!attributes.getValue("SPDLCCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("SPDLCCCNT"));
				}
				attributes.getValue("SPDLCDATE");
				if (!attributes.getValue("INTERPRET").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("INTERPRET"));
				}
				if (!attributes.getValue("INTERPRETCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("INTERPRETCCNT"));
				}
				if (!attributes.getValue("INTERPRETSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("INTERPRETSTUDYCNT"));
				}
				attributes.getValue("INTERPRETDATE");
				if (!attributes.getValue("WRTSPK").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("WRTSPK"));
				}
				if (!attributes.getValue("WRTSPKCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("WRTSPKCNT"));
				}
				if (!attributes.getValue("WRTSPKCCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("WRTSPKCCNT"));
				}
				if (!attributes.getValue("WRTSPKSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("WRTSPKSTUDYCNT"));
				}
				attributes.getValue("WRTSPKDATE");
				// GRAMMAR, FIB and WAQ each store a value, a count and a correct count; GRAMMAR
				// and FIB also check TRLCNT and STUDYCNT without keeping them.
				if (attributes.getValue("GRAMMAR").equalsIgnoreCase("")) {
					currentSummary.setGrammar(0);
				} else {
					currentSummary.setGrammar(Integer.parseInt(attributes.getValue("GRAMMAR")));
				}
				if (attributes.getValue("GRAMMARCNT").equalsIgnoreCase("")) {
					currentSummary.setGrammarCount(0);
				} else {
					currentSummary.setGrammarCount(Integer.parseInt(attributes.getValue("GRAMMARCNT")));
				}
				if (attributes.getValue("GRAMMARCCNT").equalsIgnoreCase("")) {
					currentSummary.setGrammarCorrectCount(0);
				} else {
					currentSummary.setGrammarCorrectCount(Integer.parseInt(attributes.getValue("GRAMMARCCNT")));
				}
				// A non-empty, non-numeric GRAMMARTRLCNT still drops the whole record even though
				// the value is never stored.
				if (!attributes.getValue("GRAMMARTRLCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("GRAMMARTRLCNT"));
				}
				if (!attributes.getValue("GRAMMARSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("GRAMMARSTUDYCNT"));
				}
				attributes.getValue("GRAMMARDATE");
				if (attributes.getValue("FIB").equalsIgnoreCase("")) {
					currentSummary.setFib(0);
				} else {
					currentSummary.setFib(Integer.parseInt(attributes.getValue("FIB")));
				}
				if (attributes.getValue("FIBCNT").equalsIgnoreCase("")) {
					currentSummary.setFibCount(0);
				} else {
					currentSummary.setFibCount(Integer.parseInt(attributes.getValue("FIBCNT")));
				}
				if (attributes.getValue("FIBCCNT").equalsIgnoreCase("")) {
					currentSummary.setFibCorrectCount(0);
				} else {
					currentSummary.setFibCorrectCount(Integer.parseInt(attributes.getValue("FIBCCNT")));
				}
				if (!attributes.getValue("FIBTRLCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("FIBTRLCNT"));
				}
				if (!attributes.getValue("FIBSTUDYCNT").equalsIgnoreCase("")) {
					Integer.parseInt(attributes.getValue("FIBSTUDYCNT"));
				}
				attributes.getValue("FIBDATE");
				// WAQ has no study count or date attribute, so it is the last group read before
				// the record is added.
				if (attributes.getValue("WAQ").equalsIgnoreCase("")) {
					currentSummary.setWaq(0);
				} else {
					currentSummary.setWaq(Integer.parseInt(attributes.getValue("WAQ")));
				}
				if (attributes.getValue("WAQCNT").equalsIgnoreCase("")) {
					currentSummary.setWaqCount(0);
				} else {
					currentSummary.setWaqCount(Integer.parseInt(attributes.getValue("WAQCNT")));
				}
				if (attributes.getValue("WAQCCNT").equalsIgnoreCase("")) {
					currentSummary.setWaqCorrectCount(0);
				} else {
					currentSummary.setWaqCorrectCount(Integer.parseInt(attributes.getValue("WAQCCNT")));
				}
				// Adding last means a record reaches the list only after every attribute above was
				// read; an exception anywhere earlier leaves it out.
				summaries.add(currentSummary);

			}

		} catch (Exception ex) {
			// The stack trace goes to standard error and the method returns normally, so the
			// parser keeps going and the caller sees only the shorter summaries list.
			ex.printStackTrace();
		}
	}
}
