/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.tool.findscu.test;

/** The outcome of one query run: its label, the expected and the actual number of matches, timings. */
public class QueryResult {
    private final String testDescription;
    private final int expectedResult;
    private final int numMatches;
    private final long time;
    private final long timeFirst;

    public QueryResult(String testDescription, int expectedResult, int numMatches, long time, long timeFirst) {
        this.testDescription = testDescription;
        this.expectedResult = expectedResult;
        this.numMatches = numMatches;
        this.time = time;
        this.timeFirst = timeFirst;
    }

    public int getNumMatches() {
        return numMatches;
    }
}
