/*
 * Binds a list of Student rows into student_row views for a RecyclerView and passes the tapped
 * row's Student to the listener given at construction. The adapter keeps the caller's list by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package in.sollevo.ce.inc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.sollevo.ce.R;

import java.util.List;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.MyViewHolder> {
    private final Context context;
    private final List<Student> studentList;
    private final StudentsAdapterListener listener;

    public interface StudentsAdapterListener {
        void onStudentSelected(Student student);
    }

    /**
     * An inner class, not static, so its click handler can reach listener and studentList.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, admissionNo;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            admissionNo = view.findViewById(R.id.txt_admission_no);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped rather than when it is bound, so
                    // the handler follows later moves in the list.
                    listener.onStudentSelected(studentList.get(getAdapterPosition()));
                }
            });
        }
    }

    public StudentsAdapter(Context context, List<Student> studentList, StudentsAdapterListener listener) {
        this.context = context;
        this.studentList = studentList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.student_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Student student = studentList.get(position);
        holder.name.setText(student.getName());
        holder.admissionNo.setText(student.getAdmissionNo());
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }
}
