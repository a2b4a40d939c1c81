/**
 * Accumulates summary figures over recordings: each add folds one duration and one timestamp into
 * running minima, maxima, a duration sum and a count. reset seeds minima with Long.MAX_VALUE and
 * maxima with Long.MIN_VALUE, and the getters turn untouched seeds back into 0, so an empty set
 * reports zeros. File sizes are derived from durations, and toString assembles every figure into a
 * numbered report in English or Russian, as Dictaphone.english() chooses.
 */
public class Statistics
{

    public Statistics()
    {
        // Seeds the sentinels; with zero defaults a minimum of non-negative durations would never
        // drop below 0.
        reset();
    }

    public long minTime, maxTime;

    public long minDuration, maxDuration, totalDuration;
    
    public int count;

    public void reset() {
        minTime = Long.MAX_VALUE;
        maxTime = Long.MIN_VALUE;
        minDuration = Long.MAX_VALUE;
        maxDuration = Long.MIN_VALUE;
        totalDuration = 0;
        count = 0;
    }

    // [0] - duration, [1] - time
    public int add(long[] recording)
    {
        long duration, time;
        duration = recording[0];
        time = recording[1];
 
        if (time < minTime) minTime = time;
        if (time > maxTime) maxTime = time;
        if (duration < minDuration) minDuration = duration;
        if (duration > maxDuration) maxDuration = duration;
        
        totalDuration += duration;
        count++;
        // Always returns 0, whatever the recording.
        return 0;
    }


    public final long minFileSize()
    {
        if (minDuration == Long.MAX_VALUE) return 0;
        return Dictaphone.fileSize(minDuration);
    }

    public final long maxFileSize()
    {
        if (maxDuration == Long.MIN_VALUE) return 0;
        return Dictaphone.fileSize(maxDuration);
    }

    public final long totalFileSize()
    {
        // Computed from the summed duration, not per recording: totalDuration 1000 with count 2
        // gives 1000 / 20 * 32 + 2 * 6 = 1612, the integer division truncating the sum once.
        return totalDuration / 20 * 32 + count * 6L;
    }

    public final long averageFileSize()
    {
        if (count == 0) return 0;
        // The average is this computed total divided by count, not an average of
        // Dictaphone.fileSize results.
        return totalFileSize() / count;
    }


    public final long minDuration()
    {
        if (minDuration == Long.MAX_VALUE) return 0;
        return minDuration;
    }

    public final long maxDuration()
    {
        if (maxDuration == Long.MIN_VALUE) return 0;
        return maxDuration;
    }

    public final long averageDuration()
    {
        if (count == 0) return 0;
        return totalDuration / count;
    }
    
    public final long oldest()
    {
        if (minTime == Long.MAX_VALUE) return 0;
        return minTime;
    }

    public final long newest()
    {
        if (maxTime == Long.MIN_VALUE) return 0;
        return maxTime;
    }

    public final long count()
    {
        return count;
    }

    // localized
    public final String toString() {
        String r;
        r = (Dictaphone.english() ? "1. Count:\n" : "1. Количество:\n") + Long.toString(count());
        r += Dictaphone.english() ? "\n\n2. Duration:" : "\n\n2. Продолжительность:";
        r += Dictaphone.english() ? "\nSummary: " : "\nОбщая: ";
        // Uses the raw sum, which is 0 when empty, unlike the other figures that go through the
        // sentinel-checking getters.
        r += Dictaphone.formatDuration(totalDuration);
        r += Dictaphone.english() ? "\nMaximal: " : "\nМаксимальная: ";
        r += Dictaphone.formatDuration(maxDuration());
        r += Dictaphone.english() ? "\nAverage: " : "\nСредняя: ";
        r += Dictaphone.formatDuration(averageDuration());
        r += Dictaphone.english() ? "\nMinimal: " : "\nМинимальная: ";
        r += Dictaphone.formatDuration(minDuration());
        r += Dictaphone.english() ? "\n\n3. File size:" : "\n\n3. Размер файла:";
        r += Dictaphone.english() ? "\nSummary: " : "\nСуммарный: ";
        r += Dictaphone.formatSize(totalFileSize());
        r += Dictaphone.english() ? "\nMaximal: " : "\nМаксимальный: ";
        r += Dictaphone.formatSize(maxFileSize());
        r += Dictaphone.english() ? "\nAverage: " : "\nСредний: ";
        r += Dictaphone.formatSize(averageFileSize());
        r += Dictaphone.english() ? "\nMinimal: " : "\nМинимальный: ";
        r += Dictaphone.formatSize(minFileSize());
        r += Dictaphone.english() ? "\n\n4. File time:" : "\n\n4. Время файла:";
        r += Dictaphone.english() ? "\nNewest: " : "\nПоследний: ";
        r += Dictaphone.formatDateTime(newest());
        r += Dictaphone.english() ? "\nOldest: " : "\nПервый: ";
        r += Dictaphone.formatDateTime(oldest());

        return r;
    }
}
