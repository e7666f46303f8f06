/*
 * Holds a 9-by-10 integer grid behind synchronized accessors, so a setCell, copyFrom or equals
 * call on one Board never interleaves with another call on the same Board; copyFrom and equals
 * walk every cell of both grids.
 */
package RenroNex;

public class Board {

	public int[][] gridData;

	public Board() {
		this.gridData = new int[9][10];
	}

	public synchronized void setCell(int x, int y, int value) {
		this.gridData[x][y] = value;
	}

	public synchronized int getCell(int x, int y) {
		return this.gridData[x][y];
	}

	public synchronized void copyFrom(Board other) {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				this.gridData[i][j] = other.gridData[i][j];
			}
		}
	}

	public synchronized boolean equals(Object o) {
		if (!(o instanceof Board)) {
			return false;
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 10; j++) {
				if (this.gridData[i][j] != ((Board) o).gridData[i][j]) {
					return false;
				}
			}
		}
		return true;
	}
}
