/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.event;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/** An RxJava 2 bus: posted events reach current subscribers of their class on the posting thread. */
public class BusProvider {
    private static final IBus bus = new IBus() {
        private final FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();

        @Override
        public void post(IEvent event) {
            processor.onNext(event);
        }

        @Override
        public <T extends IEvent> Flowable<T> toFlowable(Class<T> eventType) {
            return processor.ofType(eventType);
        }
    };

    public static IBus getBus() {
        return bus;
    }
}
