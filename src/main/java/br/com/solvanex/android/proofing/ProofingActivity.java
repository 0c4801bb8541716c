package br.com.solvanex.android.proofing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import br.com.solvanex.android.R;

/**
 * Opened from the ongoing proofing notification: lets the user turn proofing off, or leave it on.
 */
public class ProofingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proofing);

        findViewById(R.id.proofing_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off for every caller: the user asked for it.
                ProofingService.disableProofing(ProofingActivity.this, null);
                finish();
            }
        });
        findViewById(R.id.proofing_keep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
