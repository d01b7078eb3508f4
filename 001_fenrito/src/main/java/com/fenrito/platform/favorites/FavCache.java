/*
 * Keeps one shared, synchronized map from a favorites type name to an IFavoritable processor,
 * filled lazily. getFavProcesser looks a type up and, on a miss, loads it through init. For
 * FavoritesManager.FAV_DEFAULT, init instantiates the default class. For any other type it reads
 * the type table (every row, or only the row whose MC matches) and instantiates the class named in
 * SCSXL. The map is static, so entries loaded through any instance are seen by all.
 */
package com.fenrito.platform.favorites;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class FavCache {

    private FavCache() {

    }

    private static Map<String, IFavoritable> favoritable = Collections.synchronizedMap(new HashMap<String, IFavoritable>());

    private static FavCache favCache;

    JdbcDAO dao = new JdbcDAO();

    public static FavCache getInstance() {
        if (null == favCache) {
            return new FavCache();
        }
        return favCache;
    }

    public void load() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        init(null);
    }

    public void load(String type) {
        init(type);
    }

    private void init(String type) {
        // The default type is built from a fixed class name without touching the table.
        if (FavoritesManager.FAV_DEFAULT.equals(type)) {// 默认
            IFavoritable favCache = (IFavoritable) BeanUtils.loadIntstanceByClass(FavoritesManager.FAV_CLASS_DEFAULT);
            favoritable.put(type, favCache);
            return;
        }
        String table = FavoritesManager.getTypeTable();
        if (StringUtils.isEmpty(table)) {
            throw new RuntimeException("收藏夹类型表名未找到。");
        }
        String sql = "SELECT * FROM " + table;
        if (!StringUtils.isEmpty(type)) {
            sql += " WHERE MC = ?";
        }
        QueryHelper helper = new QueryHelper(sql);
        if (!StringUtils.isEmpty(type)) {
            helper.addParameter(Types.VARCHAR, type);
        }
        // A row whose class can't be loaded or instantiated is printed and skipped, so the
        // remaining rows still register.
        List<DynaBean> list = dao.getListValue(null, helper);
        if (null != list) {
            IFavoritable fa = null;
            for (DynaBean db : list) {
                String str = (String) db.get("MC");
                try {
                    fa = (IFavoritable) Class.forName(db.get("SCSXL").toString()).newInstance();
                    favoritable.put(str, fa);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public IFavoritable getFavProcesser(String type) {
        // If the type is not in the table either, the map still has no entry and null is returned.
        if (!favoritable.containsKey(type)) {
            load(type);
        }
        return favoritable.get(type);
    }

}
