/*
 * Creates products through their public no-argument constructors; any reflection failure is
 * rethrown as IllegalArgumentException carrying the cause.
 */
package cn.com.valmevo.qcxtaxisj.factory;

/**
 * 工厂实现：按类型生产 Product（各 Handler）
 */
public class LaucherFactory extends Factory {

	@Override
	public <T extends Product> T createProduct(Class<T> product) {
		try {
			return product.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + product, e);
		}
	}
}
