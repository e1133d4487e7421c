/*
 * Robolectric tests of two repositories. AddressDbRepo answers child lists of address codes
 * through a listener and gives names by code. UpgradeRepo compares the installed version code with
 * the version the server offers. The address test records each listener call in order, so
 * loaded.get(n) is the answer to the n-th loadChildren. The upgrade test sets the installed
 * version code through the package-manager shadow and initialises VolleyRepo before fetching.
 */
package cn.alteza.stzapp.repo;

import android.app.Application;

import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.entity.AddressNode;
import cn.alteza.stzapp.entity.UpgradeEntity;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.VolleyRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the profile and the upgrade: the address queries and when an upgrade is needed. */
@RunWith(RobolectricTestRunner.class)
public class RepoRulesTest {

    @Test
    public void addressQueries() {
        AddressDbRepo repo = AddressDbRepo.getInstance(RuntimeEnvironment.getApplication());
        List<List<AddressNode>> loaded = new ArrayList<>();
        // Each answer is read right after its call, so the listener must be called inside
        // loadChildren.
        repo.setListener(loaded::add);

        // 86 is the root code whose children are the provinces; the last of the 33, at index 32,
        // is 820000.
        repo.loadChildren("86");
        List<AddressNode> provinces = loaded.get(0);
        assertEquals(33, provinces.size());
        assertNode("110000", "北京市", provinces.get(0));
        assertNode("820000", "澳门特别行政区", provinces.get(32));

        repo.loadChildren("440000");
        List<AddressNode> cities = loaded.get(1);
        assertEquals(21, cities.size());
        assertNode("440100", "广州市", cities.get(0));
        assertNode("440300", "深圳市", cities.get(2));

        // An unknown parent still calls the listener, with an empty list, so index 2 exists.
        repo.loadChildren("999999");
        assertTrue(loaded.get(2).isEmpty());

        assertEquals("深圳市", repo.getNameByCode("440300"));
        assertEquals("广东省", repo.getNameByCode("440000"));
        // Unknown codes and null both give a null name.
        assertNull(repo.getNameByCode("999999"));
        assertNull(repo.getNameByCode(null));
    }

    /** Installed as version 2, the server's version (version 2 in the stub's data): no upgrade, and none before it answered. */
    @Test
    public void upgradeOnlyForAHigherServerVersion() {
        BackendStub.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode 2 equals the server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        VolleyRepo.init(app);
        UpgradeRepo upgrade = UpgradeRepo.getInstance();
        // Before fetchUpgradeInfo has answered there is no server version to compare, so no
        // upgrade.
        assertFalse(upgrade.needUpgrade(app));

        UpgradeEntity[] offered = new UpgradeEntity[1];
        upgrade.fetchUpgradeInfo(new UpgradeRepo.UpgradeCallback() {
            @Override
            public void onUpgradeInfo(UpgradeEntity entity) {
                offered[0] = entity;
            }

            @Override
            public void onUpgradeError(ErrorEntity error) {
                // Any error fails the test.
                throw new AssertionError(error.getMsg());
            }
        });
        Run.until(() -> offered[0] != null);
        assertEquals(2, offered[0].getVersion());
        assertFalse(upgrade.needUpgrade(app));
        // A null context also gives false.
        assertFalse(upgrade.needUpgrade(null));
    }

    private static void assertNode(String code, String name, AddressNode node) {
        assertEquals(code + " " + name, node.getCode() + " " + node.getName());
    }
}
