package RenroNex;

/**
 * 一个局面
 *
 */
public class Position{
	public String emptyMark = new String("_");
	public String separator = new String(" ");
	public int id = -1;
	public Board board = new Board();
	public boolean inCheck  = false;
	
	public void setCell(int x, int y, int kind)
	{
		board.setCell(x, y, kind);
	}
	
	/**
	 * Compares only the boards; id, inCheck and the marks are not looked at.
	 */
	public boolean sameBoard(Position p)
	{
		if(board.equals(p.board))
			return true;
		return false;
	}
	
	public void copyFrom(Position p)
	{
		board.copyFrom(p.board);
	}
}
