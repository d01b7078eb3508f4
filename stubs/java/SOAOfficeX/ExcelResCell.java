package SOAOfficeX;

/**
 * Stand-in for the cell type that SOAOfficeX.ExcelResSheet.openCell returns in the SOAOffice client
 * library (commercial, served by no registry): the value one cell is opened with.
 */
public class ExcelResCell {

	String value;

	public void setValue(String value) {
		this.value = value;
	}
}
