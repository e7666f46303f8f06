/*
 * Holds one table's id and status, four seat names that start empty, and two counters that start
 * at zero.
 */
package RenroNex;

public class TableSeats {

	public int id =- 1;
	public String names[];	
    public int counts [];  
	public int status = 0;

    public TableSeats(int tableId) {
		id = tableId;
		names = new String[4];
		counts = new int[2];
		counts[0] = counts[1] = 0;
        for (int i=0; i<4; i++){
            names[i] = "";
        }
	}

}
