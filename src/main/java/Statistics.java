public class Statistics
{

    public Statistics()
    {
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
    public int add(long[] new_param)
    {
        long duration, time;
        duration = new_param[0];
        time = new_param[1];
 
        if (time < minTime) minTime = time;
        if (time > maxTime) maxTime = time;
        if (duration < minDuration) minDuration = duration;
        if (duration > maxDuration) maxDuration = duration;
        
        totalDuration += duration;
        count++;
        return 0;
    }


    public final long minFileSize()
    {
        if (minDuration == Long.MAX_VALUE) return 0;
        return Dictaphone.a_28(minDuration);
    }

    public final long maxFileSize()
    {
        if (maxDuration == Long.MIN_VALUE) return 0;
        return Dictaphone.a_28(maxDuration);
    }

    public final long totalFileSize()
    {
        return totalDuration / 20 * 32 + count * 6L;
    }

    public final long averageFileSize()
    {
        if (count == 0) return 0;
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
        r = (Dictaphone.a_27() ? "1. Count:\n" : "1. Количество:\n") + Long.toString(count());
        r += Dictaphone.a_27() ? "\n\n2. Duration:" : "\n\n2. Продолжительность:";
        r += Dictaphone.a_27() ? "\nSummary: " : "\nОбщая: ";
        r += Dictaphone.d(totalDuration);
        r += Dictaphone.a_27() ? "\nMaximal: " : "\nМаксимальная: ";
        r += Dictaphone.d(maxDuration());
        r += Dictaphone.a_27() ? "\nAverage: " : "\nСредняя: ";
        r += Dictaphone.d(averageDuration());
        r += Dictaphone.a_27() ? "\nMinimal: " : "\nМинимальная: ";
        r += Dictaphone.d(minDuration());
        r += Dictaphone.a_27() ? "\n\n3. File size:" : "\n\n3. Размер файла:";
        r += Dictaphone.a_27() ? "\nSummary: " : "\nСуммарный: ";
        r += Dictaphone.b_8(totalFileSize());
        r += Dictaphone.a_27() ? "\nMaximal: " : "\nМаксимальный: ";
        r += Dictaphone.b_8(maxFileSize());
        r += Dictaphone.a_27() ? "\nAverage: " : "\nСредний: ";
        r += Dictaphone.b_8(averageFileSize());
        r += Dictaphone.a_27() ? "\nMinimal: " : "\nМинимальный: ";
        r += Dictaphone.b_8(minFileSize());
        r += Dictaphone.a_27() ? "\n\n4. File time:" : "\n\n4. Время файла:";
        r += Dictaphone.a_27() ? "\nNewest: " : "\nПоследний: ";
        r += Dictaphone.e(newest());
        r += Dictaphone.a_27() ? "\nOldest: " : "\nПервый: ";
        r += Dictaphone.e(oldest());

        return r;
    }
}
