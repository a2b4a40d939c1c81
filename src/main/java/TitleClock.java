/*
 * Timer task that writes one title into each given form; a '%' in the title is replaced by the
 * formatted time on every run, while a title without '%' is set directly and hasSuffix then
 * reports false.
 */
import javax.microedition.lcdui.Form;

    public final class TitleClock extends SafeTimerTask {
        private String prefix;
        private String suffix;
        private Form[] forms;

        public TitleClock(String title, Form[] forms) {
            this.forms = forms;
            int start = title.indexOf('%');
            if (start != -1) {
                prefix = title.substring(0, start);
                suffix = title.substring(start + 1);
                updateTitle(System.currentTimeMillis());
            } else setTitle(title);
        }

        public final boolean hasSuffix() {
            return suffix != null;
        }

        public final void perform() {
            // Uses the scheduled time of this run, not the current time, so a late run still shows
            // its own tick.
            updateTitle(scheduledExecutionTime());
        }

        private void updateTitle(long time) {
            setTitle(prefix + Dictaphone.formatTime(time) + suffix);
        }

        private void setTitle(String title) {
            for (int i = 0; i < forms.length; i++) {
                synchronized (forms[i]) {
                    forms[i].setTitle(title);
                }
            }
        }
    }
