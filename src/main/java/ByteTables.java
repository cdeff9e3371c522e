/**
 * Holds six byte arrays that a GameState owns and unlock tests through tableF.
 */
public class ByteTables {
  public byte[] tableA;
  public byte[] tableD;
  public byte[] tableB;
  public byte[] tableE;
  public byte[] tableF;
  public byte[] tableC;
}
