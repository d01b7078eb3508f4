package SOAOfficeX;

/**
 * Stand-in for the data-region type that SOAOfficeX.WordRequest.openDataRegion returns in the
 * SOAOffice client library (commercial, served by no registry): the value of one posted data region.
 */
public class WordReqDataRegion {

	private final String value;

	WordReqDataRegion(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
