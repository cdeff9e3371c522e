/**
 * What one clock step of a run reports: the number of intervals that it crossed.
 */
public class StepData {
    /**
     * Whole intervals crossed in the one step; zero when the step crossed none.
     */
    public int count;
}
