/*
 * Turns the result of a feedback post made by RemoteControlManager.postBytes into a toast. A
 * code-5 response whose text contains "ok", in any letter case, counts as success; everything else
 * that reaches a toast counts as failure.
 */
package com.torbedor.iReader.config;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.net.ProgressListener;

final class FeedbackCallback implements ProgressListener
{

    final RemoteControlManager owner;

    FeedbackCallback( RemoteControlManager owner )
    {
        this.owner = owner;
    }

    @Override
    public final void onFeedbackResult( int codeIndex, Object codeMessage )
    {
        // Case 5 with a null message falls through into case 0 and shows the failure toast; any
        // other code shows nothing. Example: "OK" lowercases to "ok" and succeeds, while "error"
        // fails.
        switch ( codeIndex )
        {
        case 5:
            if (codeMessage != null)
            {
                String response = ((String)codeMessage).toLowerCase();
                if (response.indexOf("ok") >= 0)
                {
                    AppContext.showToast( R.string.feedback_ok );
                }
                else
                {
                    AppContext.showToast( R.string.feedback_false );
                }
                break;
            }
            // no response text counts as a failure
        case 0:
            AppContext.showToast( R.string.feedback_false );

            break;

        default:
            break;
        }

    }
}
