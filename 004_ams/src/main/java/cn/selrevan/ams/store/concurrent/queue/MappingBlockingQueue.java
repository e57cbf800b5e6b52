package cn.selrevan.ams.store.concurrent.queue;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按消息ID存取元素的阻塞队列
 *
 * @param <E> 元素类型
 */
public class MappingBlockingQueue<E> implements Serializable {

    private static final long serialVersionUID = -817911632652898426L;

    /**
     * Keyed by message ID; count mirrors the number of entries and changes only while lock is
     * held.
     */
    final ConcurrentMap<String, E> items;

    /** 当前总的队列计数 */
    int count = 0;

    /** 最大队列数，默认是Integer的最大数 */
    int queueMax = Integer.MAX_VALUE;
    /** 队列写入访问锁 */
    final ReentrantLock lock;

    /** 队列值修改的外部通知信号 */
    private final Condition notFull;

    /** 队列值修改的内部通知信号 */
    private final Condition isChange;

    public MappingBlockingQueue() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Capacity must be positive; it caps count, not the map's own size, so the map grows as
     * needed instead of being sized to the capacity.
     */
    public MappingBlockingQueue(int capacity) {
        if (capacity <= 0)
            throw new IllegalArgumentException();
        this.queueMax = capacity;
        this.items = new ConcurrentHashMap<String, E>();
        lock = new ReentrantLock();
        notFull = lock.newCondition();
        isChange = lock.newCondition();
    }

    private static void checkNotNull(Object v) {
        if (v == null)
            throw new NullPointerException();
    }

    /**
     * Caller must hold lock. Signals isChange so every waiting poll re-checks for its ID. A null
     * messageId makes ConcurrentHashMap throw NullPointerException.
     */
    private void enqueue(String messageId, E x) {

        ConcurrentMap<String, E> items = this.items;

        // A replaced entry keeps count equal to the map's size.
        if (items.put(messageId, x) == null)
            count++;
        //若有阻塞的线程需要通知
        isChange.signalAll();
    }

    /**
     * Caller must hold lock; count drops only when an entry was actually removed.
     */
    private E dequeue(String messageId) {
        ConcurrentMap<String, E> items = this.items;
        E x = items.remove(messageId);
        if(null != x)
            count--;
        return x;
    }


    /**
     * 对列中添加数据
     *
     * @param e
     * @return 是否添加成功
     */
    public boolean add(String messageId, E e) {
        // Unlike offer, a full queue raises IllegalStateException instead of returning false.
        if (offer(messageId, e))
            return true;
        else
            throw new IllegalStateException("Queue full,size:" + items.size());
    }


    /**
     * 对列中添加数据
     *
     * @param e
     * @return 是否添加成功
     */

    public boolean offer(String messageId, E e) {
        checkNotNull(e);
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            //队列长度超了乖乖返回吧
            if (count == queueMax)
                return false;
            enqueue(messageId,e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 对列中添加数据
     *
     * @param e
     * @param timeout
     * @param unit
     * @return
     * @throws InterruptedException
     */

    public boolean offer(String messageId, E e, long timeout, TimeUnit unit) throws InterruptedException {

        checkNotNull(e);
        // awaitNanos returns the time left, so repeated wakeups never stretch the total wait past
        // the timeout.
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (count == queueMax) {
                if (nanos <= 0)
                    return false;
                nanos = notFull.awaitNanos(nanos);
            }
            enqueue(messageId,e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Wakes every poll waiter so each re-checks its ID; nothing is signalled while the map is empty.
     */
    public void signalChange() {

        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if(items.size() > 0)
                isChange.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 对列中添加数据：会阻塞直到可以添加数据
     *
     * @param e
     *          the element to add
     * @throws InterruptedException
     *           if interrupted while waiting
     * @throws NullPointerException
     *           if the specified element is null
     *
     */
    public void put(String messageId, E e) throws InterruptedException {
        checkNotNull(e);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            // Waits without a time limit until count drops below queueMax.
            while (count == queueMax)
                notFull.await();
            enqueue(messageId,e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 拉取队列中的数据
     *
     * @return
     */

    public E poll(String messageId)  {

        E ret;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Never waits: returns null at once when the queue is empty or the ID is absent, and
            // signals a producer only after a successful removal.
            if (count == 0)
                return null;

            ret = dequeue(messageId);
            if(null == ret)
                return null;
            notFull.signal();
            return ret;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 拉取对列中的数据，如果超时则返回null
     *
     * @param timeout
     * @param unit
     * @return
     * @throws InterruptedException
     */
    public E poll(String messageId, long timeout, TimeUnit unit) throws InterruptedException {

        E ret = null;
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        //先判断有没有空闲资源
        try {
            // Each isChange wakeup re-checks only this message ID; the loop ends when it is found
            // or the remaining time goes negative.
            while (ret == null) {
                if (nanos < 0)
                    return null;
                if (count == 0) {
                    nanos = isChange.awaitNanos(nanos);
                    continue;
                }
                ret = dequeue(messageId);
                if (null != ret) {
                    // A removal frees a slot, so one blocked producer may proceed.
                    notFull.signal();
                    continue;
                }
                nanos = isChange.awaitNanos(nanos);
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 当前队列中的个数
     *
     * @return
     */
    public int size() {

        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return count;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public String toString() {
        return items.toString();
    }


    public boolean remove(String messageId)  {
        if(messageId == null)
            return false;
        ConcurrentMap<String, E> items = this.items;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (count <= 0)
                return false;
            if (items.remove(messageId) == null)
                return false;
            count--;
            notFull.signal();
            return true;

        } finally {
            lock.unlock();
        }
    }

    /**
     * 队列中是否存在该消息ID
     *
     * @param messageId
     * @return
     */
    public boolean contains(String messageId) {
        if(messageId == null)
            return false;
        ConcurrentMap<String, E> items = this.items;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (count <= 0)
                return false;
            return items.containsKey(messageId);

        } finally {
            lock.unlock();
        }
    }


    /**
     * 清空队列
     */
    public void clear()  {
        ConcurrentMap<String, E> items = this.items;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            int k = count;
            if (k > 0) {
                items.clear();
                // Resetting count keeps it equal to the now empty map.
                count = 0;
                notFull.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The live map is returned; changes made through it bypass the lock and leave count unchanged.
     */
    public  ConcurrentMap<String, E> getItems() {
        return items;
    }

}
