/*
 * Robolectric tests of the car number screen that the portal page opens through its JavaScript
 * bridge. Each test starts logged in, launches the app and calls carNumber with a branch XML. It
 * then builds CarNumberActivity from the intent the portal started for a result, hands results
 * back by hand through returnToPortal, and checks requests as fields recorded by the test server.
 */
package il.co.tallano.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import il.co.tallano.bubbles.Classes.ApiConstant;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarNumberTest {
    /**
     * Branch XML passed to carNumber; its id 7, POS number 988 and name reappear in the M09 fields
     * and the subscription URL below.
     */
    private static final String BRANCH = "<Branch><BranchID>7</BranchID><BranchPosNumber>988</BranchPosNumber>"
            + "<BranchName>North</BranchName></Branch>";
    private Activity portal;
    private Intent request;
    private ActivityController<CarNumberActivity> controller;
    private CarNumberActivity car;

    /** The portal page's carNumber call, and the car number screen that it opens. */
    @Before
    public void setUp() {
        App.server();
        App.loggedIn("0504000001", "1234", "tok-car");
        portal = App.launch();
        App.js(portal, "carNumber", BRANCH);
        // Keeping the exact request intent lets returnToPortal deliver the result against the same
        // request the portal made.
        IntentForResult started = shadowOf(portal).getNextStartedActivityForResult();
        request = started.intent;
        controller = Robolectric.buildActivity(CarNumberActivity.class, request).setup();
        car = controller.get();
    }

    private void fill(String carNo, String mobile, String driver) {
        App.type(car, R.id.car_no, carNo);
        App.type(car, R.id.mob_no, mobile);
        App.type(car, R.id.name, driver);
    }

    /** Hands the car number screen's result back to the portal screen, as Android does. */
    private void returnToPortal() {
        assertTrue(car.isFinishing());
        // The car screen only records its result code and intent; receiveResult hands them to the
        // portal's result handling, as Android does after finish.
        shadowOf(portal).receiveResult(request, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
    }

    @Test
    public void saveSendsTheCarAndClearsTheForm() {
        fill("12-345-67", "0509999999", "Moshe Ohana");
        car.findViewById(R.id.save).performClick();
        // Saving runs in the background, so wait until the server has an M09 request with this car
        // number; after that the other fields can be checked at once.
        App.awaitSent("M09", "Car_No", "12-345-67");
        assertTrue(App.sent("M09", "BranchID", "7"));
        assertTrue(App.sent("M09", "UserCodeToken", "tok-car"));
        assertTrue(App.sent("M09", "Driver_Name", "Moshe Ohana"));
        // The form is cleared after the background send, so the test polls for the car field to
        // empty before checking the mobile field.
        App.await(() -> App.text(car, R.id.car_no).isEmpty());
        assertEquals("", App.text(car, R.id.mob_no));
    }

    @Test
    public void subscriptionOpensItsPageWithTheCar() {
        fill("12-345-68", "0509999998", "Dalia");
        car.findViewById(R.id.btn_subscription).performClick();
        returnToPortal();
        // The expected URL takes its branch fields from BRANCH, its car fields from fill and the
        // saved token; the query parameter order must match exactly.
        assertEquals(ApiConstant.IOS_SUBSCRIPTION_ACTIVITY_TAB + "?branchID=7&branchName=North&car_No=12-345-68"
                + "&mobile_No=0509999998&branchPosNumber=988&driver_Name=Dalia&hasSubscription=False"
                + "&skipButton=true&userCodeToken=tok-car", App.loaded(portal));
    }

    @Test
    public void cancelReturnsToTheWashPage() {
        car.findViewById(R.id.cancel).performClick();
        returnToPortal();
        assertEquals(ApiConstant.BASE_URL_SERVER + "CarWashManagerActivities?type=CarWash&id=S05&comid", App.loaded(portal));
    }

    @Test
    public void formChecks() {
        // With every field empty, save flags the car number; subscription then flags the mobile
        // number and must leave the screen open.
        car.findViewById(R.id.save).performClick();
        assertEquals("Car Number Required", App.error(car, R.id.car_no));

        car.findViewById(R.id.btn_subscription).performClick();
        assertEquals("Mobile Number Required", App.error(car, R.id.mob_no));
        assertFalse(car.isFinishing());

        App.type(car, R.id.mob_no, "");
        car.findViewById(R.id.sync).performClick();
        assertEquals(car.getString(R.string.mobile_no), App.error(car, R.id.mob_no));

        // Offline, a full form is refused with the no-internet toast and its text is kept.
        App.offline();
        fill("12-345-69", "0509999997", "Dalia");
        car.findViewById(R.id.save).performClick();
        assertEquals(car.getString(R.string.no_intrnet), ShadowToast.getTextOfLatestToast());
        assertEquals("12-345-69", App.text(car, R.id.car_no));
    }

    @Test
    public void photoOfThePlateFillsTheCarNumber() throws Exception {
        // Storage permission is granted up front so the button goes straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server answers number_recogniser with this plate; finally resets it to null so other
        // tests get no plate.
        App.server().handPlate("55-123-66");
        try {
            car.findViewById(R.id.button).performClick();
            IntentForResult camera = shadowOf(car).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

            // The camera writes its photo through the uri that it was handed.
            Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = car.getContentResolver().openOutputStream(photo)) {
                // A blank 64 by 48 JPEG is enough, because the recognised number comes from
                // handPlate, not from the image.
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            // Pausing before the result and resuming after it mirrors the camera app taking the
            // foreground, so the screen's resume path runs with the photo in place.
            controller.pause();
            shadowOf(car).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            controller.resume();

            assertNotNull(((ImageView) car.findViewById(R.id.imageView)).getDrawable());
            assertTrue(App.shown(car, R.id.imageView));
            App.await(() -> App.text(car, R.id.car_no).equals("55-123-66"));
            assertFalse(App.server().received("number_recogniser").get(0).get("image").isEmpty());

            // The member corrects the number, leaves the screen and comes back: the photo is not read again.
            App.type(car, R.id.car_no, "55-123-67");
            // A second pause and resume must not read the photo again: the wait view stays hidden
            // and the corrected number survives.
            controller.pause().resume();
            assertFalse(App.shown(car, R.id.wait));
            assertEquals("55-123-67", App.text(car, R.id.car_no));
        } finally {
            App.server().handPlate(null);
        }
    }
}
