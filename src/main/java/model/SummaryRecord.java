/*
 * Holds twenty-four integer counters, each written by its own setter and left at 0 until that
 * setter runs. The setter names do not match the fields they write, so go by each setter's body:
 * the Test setters fill the reading counters, SightTran and Tran the sight and sentence ones,
 * ComL, ComM and ComH the low, mid and high composition ones, and Fib the understanding ones.
 */
package model;

/**
 * A user's progress on one set, as the summary element of userset.php gives it.
 */
public class SummaryRecord {
    public int commonTestCount;
    public int readingStudyCount;
    public int readingTestCount;
    public int readingCorrectCount;
    public int secondaryStudyCount;
    public int sightStudyCount;
    public int sightCorrectCount;
    public int sentenceStudyCount;
    public int sentenceCorrectCount;
    public int compositionLowStudyCount;
    public int compositionLowCorrectCount;
    public int compositionMidStudyCount;
    public int compositionMidCorrectCount;
    public int compositionHighStudyCount;
    public int compositionHighCorrectCount;
    public int grammarStudyCount;
    public int grammarTestCount;
    public int grammarCorrectCount;
    public int understandingStudyCount;
    public int understandingTestCount;
    public int understandingCorrectCount;
    public int waqStudyCount;
    public int waqTestCount;
    public int waqCorrectCount;

    /**
     * Writes commonTestCount; the sentence counters are written by setTran and
     * setTranCorrectCount.
     */
    public void setSentenceCount(int value) {
        commonTestCount = value;
    }

    /**
     * setTest fills readingStudyCount, the study count of the reading trio.
     */
    public void setTest(int value) {
        readingStudyCount = value;
    }

    public void setTestCount(int value) {
        readingTestCount = value;
    }

    public void setTestCorrectCount(int value) {
        readingCorrectCount = value;
    }

    /**
     * Writes secondaryStudyCount, the one counter outside the reading trio that the Test setters
     * reach.
     */
    public void setTestStudyCount(int value) {
        secondaryStudyCount = value;
    }

    public void setSightTran(int value) {
        sightStudyCount = value;
    }

    public void setSightTranCorrectCount(int value) {
        sightCorrectCount = value;
    }

    /**
     * setTran and setTranCorrectCount fill the sentence counters.
     */
    public void setTran(int value) {
        sentenceStudyCount = value;
    }

    public void setTranCorrectCount(int value) {
        sentenceCorrectCount = value;
    }

    public void setComL(int value) {
        compositionLowStudyCount = value;
    }

    public void setComLCorrectCount(int value) {
        compositionLowCorrectCount = value;
    }

    public void setComM(int value) {
        compositionMidStudyCount = value;
    }

    public void setComMCorrectCount(int value) {
        compositionMidCorrectCount = value;
    }

    public void setComH(int value) {
        compositionHighStudyCount = value;
    }

    public void setComHCorrectCount(int value) {
        compositionHighCorrectCount = value;
    }

    public void setGrammar(int value) {
        grammarStudyCount = value;
    }

    public void setGrammarCount(int value) {
        grammarTestCount = value;
    }

    public void setGrammarCorrectCount(int value) {
        grammarCorrectCount = value;
    }

    /**
     * The Fib setters fill the understanding counters, not a field named for fill-in-blank.
     */
    public void setFib(int value) {
        understandingStudyCount = value;
    }

    public void setFibCount(int value) {
        understandingTestCount = value;
    }

    public void setFibCorrectCount(int value) {
        understandingCorrectCount = value;
    }

    public void setWaq(int value) {
        waqStudyCount = value;
    }

    public void setWaqCount(int value) {
        waqTestCount = value;
    }

    public void setWaqCorrectCount(int value) {
        waqCorrectCount = value;
    }
}
