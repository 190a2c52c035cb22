package eu.evmenia.videophone;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Polls the digital inputs. An input set for door calls ("1", or "2" with video) that changes to
 * 0 brings up the main activity with a door call, once per press.
 */
final class DigitalInputTask extends TimerTask {
    final VPService service;
    private final int[] lastState = {1, 1, 1, 1};

    DigitalInputTask(final VPService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        for (int i = 0; i < 4; i++) {
            int state = VPService.readInput(i);
            String mode = service.prefs.getString("input" + (i + 1), "0");
            if (state == 0 && lastState[i] != 0 && (mode.contentEquals("1") || mode.contentEquals("2"))) {
                VPService.logger.log("door call at input #" + (i + 1), "DIO");
                Intent intent = new Intent(service, VPMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("action", "doorcall");
                intent.putExtra("number", i);
                intent.putExtra("video", mode.contentEquals("2"));
                service.startActivity(intent);
            }
            lastState[i] = state;
        }
    }
}
