/*
 * Stand-in for the Teamcenter rich client's part: builds a session and a selection, makes them
 * the current application and calls a command's handler, as the client does on a menu click.
 *
 * Arguments: drawing|part, then one object each: TYPE/ITEM_ID/REVS[/REV]. REVS lists the item's
 * revisions in order, comma separated, a trailing * marking a released one; REV, where given,
 * selects that revision instead of the item. Example: drawing H8_drawing/A100/A*,B*,C
 * As in the client, an unreleased revision's date_released reads as an empty string.
 */
package client;

import com.ixvedex.bhdz.pdm.drawingToCapp.SendDrawingToCappHandler;
import com.ixvedex.bhdz.pdm.partToCapp.SendPartToCappHandler;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentUser;
import com.teamcenter.rac.kernel.TCSession;
import org.eclipse.core.commands.ExecutionEvent;

import java.time.LocalDateTime;

public class RichClientExample {
    public static void main(String[] args) throws Exception {
        String user = System.getProperty("user.name");
        TCSession session = new TCSession(new TCComponentUser(user, user));
        InterfaceAIFComponent[] selection = new InterfaceAIFComponent[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            selection[i - 1] = select(args[i]);
        }
        AIFUtility.setCurrentApplication(new AbstractAIFApplication(session, selection) {
        });
        if (args[0].equals("drawing")) {
            new SendDrawingToCappHandler().execute(new ExecutionEvent());
        } else {
            new SendPartToCappHandler().execute(new ExecutionEvent());
        }
    }

    private static TCComponent select(String spec) {
        String[] parts = spec.split("/");
        TCComponentItem item = new TCComponentItem();
        item.setProperty("object_type", parts[0]).setProperty("item_id", parts[1]);
        String[] revs = parts[2].split(",");
        TCComponent[] revisions = new TCComponent[revs.length];
        TCComponent selected = item;
        for (int i = 0; i < revs.length; i++) {
            boolean released = revs[i].endsWith("*");
            String revId = released ? revs[i].substring(0, revs[i].length() - 1) : revs[i];
            revisions[i] = new TCComponentItemRevision(item).setProperty("item_id", parts[1])
                    .setProperty("item_revision_id", revId)
                    .setProperty("date_released", released ? LocalDateTime.now().toString() : "");
            if (released) {
                revisions[i].setProperty("release_status_list", new TCComponent[]{new TCComponent()});
            }
            if (parts.length > 3 && parts[3].equals(revId)) {
                selected = revisions[i];
            }
        }
        item.setProperty("revision_list", revisions);
        return selected;
    }
}
