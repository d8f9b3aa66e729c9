/*
 * Plain holder for one entry of the full category list: a name, a url and a product count. The
 * count is set with setProductCount and read back through getStock.
 */
package hu.fenravo.velrolin.data.local.entity;

/**
 * A category of the all-categories list.
 */
public class Category {
	private String name;
	private String url;
	// -1 when the server sent no product count
	private int productCount = -1;

	public Category() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStock() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
}
