/*
 * Plain data holder for one catalogue product row. BasketProductDao copies each field to and from
 * a table column by position, so these nine fields must line up with the nine columns it binds and
 * reads.
 */
package PnG;

/**
 * Entity mapped to table BASKET_PRODUCT: a product of the catalogue, in the basket when its
 * quantity is above 0. Prices are in cents.
 */
public class BasketProduct {

    /**
     * Null until the row is inserted. BasketProductDao.updateKeyAfterInsert then sets it to the
     * SQLite row id, and while it is null the key column is left unbound.
     */
    private Long id;
    private int quantity;
    /**
     * DataManagerTest expects a listing item to replace this product's stored fields only when the
     * item's time is greater than this value.
     */
    private long lastUpdateTime;
    private String qrCode;
    private String name;
    private String imageUrl;
    private String description;
    /**
     * Both prices are int cents: the test listings' initialPrice 200 and salesPrice 150 mean 2.00
     * reduced to 1.50.
     */
    private int initialPrice;
    private int salesPrice;

    public BasketProduct() {
    }

    /**
     * The argument order matches BasketProductDao.Properties, ordinals 0 through 8.
     */
    public BasketProduct(Long id, int quantity, long lastUpdateTime, String qrCode, String name, String imageUrl, String description, int initialPrice, int salesPrice) {
        this.id = id;
        this.quantity = quantity;
        this.lastUpdateTime = lastUpdateTime;
        this.qrCode = qrCode;
        this.name = name;
        this.imageUrl = imageUrl;
        this.description = description;
        this.initialPrice = initialPrice;
        this.salesPrice = salesPrice;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getInitialPrice() {
        return initialPrice;
    }

    public void setInitialPrice(int initialPrice) {
        this.initialPrice = initialPrice;
    }

    public int getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(int salesPrice) {
        this.salesPrice = salesPrice;
    }

}
